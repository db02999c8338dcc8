package it.melmevan.android.archeospot.database;

import android.content.Context;

import it.melmevan.android.archeospot.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses an archeospot XML document into ArcheospotPoint objects and keeps the file's version and
 * date. parsedData is never cleared, so each parse appends to the points from earlier calls.
 */
public class XmlParser {
	ArrayList<ArcheospotPoint> parsedData;

	private String version;
	private String date;
	
	private static final String ARCHEOSPOT_DB_FILE = "archeospot_db.xml";

	// impedisce la risoluzione di entità esterne nei documenti interpretati
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// Every external entity resolves to an empty source, whatever its publicId or
			// systemId, so nothing is read from disk or network while parsing.
			return new InputSource(new StringReader(""));
		}
	};

	private Context context;

	
	public XmlParser(Context context) {
		parsedData = new ArrayList<ArcheospotPoint>();
		this.context = context;
	}

	public ArrayList<ArcheospotPoint> getParsedData() {
		return parsedData;
	}

	/**
	 * Effettua il download del file XML dall'URL indicato, lo salva in un file locale e passa il file ottenuto alla funzione parseXml(InputStream).
	 * 
	 * @param url Oggetto URL contenente l'indirizzo HTTP del file XML da scaricare ed interpretare.
	 * @throws IOException Errore di accesso al file remoto/locale oppure del file scaricato.
	 */
	public void parseXml(URL url) throws IOException {
		Log.v("parseXml(URL)");
		// Throws IOException for connection, download or save errors. Errors while parsing the
		// saved file are only logged by parseXml(InputStream).
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();  
		urlConnection.setRequestMethod("GET");  
		// No request body: with output on, Android sends the GET as a POST.
		urlConnection.setDoOutput(false);  
		urlConnection.connect();
		
		// MODE_PRIVATE: each download replaces the previous local copy of the file.
		// The stream, the file and the connection are closed on every path.
		try (InputStream inputStream = urlConnection.getInputStream();
				FileOutputStream fileOutput = this.context.openFileOutput(ARCHEOSPOT_DB_FILE, Context.MODE_PRIVATE)) {

			//set the buffer size
			byte[] buffer = new byte[1024];

			//this is the total bytes read for the last read buffer
			int bufferLength = 0;

			//copy buffer to the locally saved file
			while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
				fileOutput.write(buffer, 0, bufferLength);
			}
		} finally {
			urlConnection.disconnect();
		}

		// Parses the local copy rather than the network stream, so the saved file always holds the
		// data that was just parsed.
		try (InputStream fileInput = this.context.openFileInput(ARCHEOSPOT_DB_FILE)) {
			parseXml(fileInput);
		}
	}

	/**
	 * Costruisce il documento XML a partire dallo stream e lo passa alla funzione parseXml(Document).
	 * 
	 * @param is Stream da interpretare
	 */
	public void parseXml(InputStream is) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document doc = builder.parse(is);
			parseXml(doc);
		} catch (SAXException e) {
	        Log.e(e.toString());
	    } catch (IOException e) {
	    	Log.e(e.toString());
	    } catch (ParserConfigurationException e) {
	    	Log.e(e.toString());
	    } catch (FactoryConfigurationError e) {
	    	Log.e(e.toString());
	    }
	}
	
	/**
	 * Costruisce il documento XML a partire dal file e lo passa alla funzione parseXml(Document).
	 * 
	 * @param filename File da interpretare
	 */
	public void parseXml(File filename) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document doc = builder.parse(filename);
			parseXml(doc);
		} catch (SAXException e) {
	        Log.e(e.toString());
	    } catch (IOException e) {
	    	Log.e(e.toString());
	    } catch (ParserConfigurationException e) {
	    	Log.e(e.toString());
	    } catch (FactoryConfigurationError e) {
	    	Log.e(e.toString());
	    }
	}
	
	
	/**
	 * Interpreta il documento sottoposto: effettua un controllo di validità di base sui tag XML ed estrae i dati di interesse andando a costruire un vettore di oggetti ArcheospotPoint. 
	 * Tra i dati del documento XML sono estratti la versione e la data del file, che sono quindi rese disponibili con le funzioni getVersion() e getDate().
	 * 
	 * @param doc Documento da interpretare
	 */
	public void parseXml(Document doc) {
		Log.v(" ~~ ArcheospotXmlParser.parseXml(Document doc)");
		// Reset on every call. If parsing fails after the version number is found, getVersion()
		// can return a value while getDate() returns "".
		this.version = "";
		this.date = "";
		
		// Any failure below is logged and stops parsing. Points added before the failure stay in
		// parsedData, and the date is emptied to tell callers that the parse failed.
		try {
			
			Element root = doc.getDocumentElement();
			String rootElementName = root.getNodeName();
			// The root name is compared case-insensitively, like the child tags below.
			if (!rootElementName.equalsIgnoreCase("archeospot")) {
				Log.e(" -- PARSER XML -- Errore nella struttura del file XML: trovato elemento root '" + rootElementName + "' invece di 'archeospot'");
				throw new Exception("Errore nella struttura del file XML");
			}
	
			Log.v(" -- PARSER XML -- Root element name: " + root.getNodeName());
			
			// cerca il tag <version> e i tag <number> e <date> al suo interno per leggere versione e data del file
			NodeList versionElementList = root.getElementsByTagName("version");
			if (versionElementList.getLength() != 1) {
				Log.e(" -- PARSER XML -- Errore nella struttura del file XML: trovati " + versionElementList.getLength()
						+ " elementi <version> invece di 1");
				throw new Exception("Errore nella struttura del file XML");
			}
			NodeList versionChildList = versionElementList.item(0).getChildNodes();
			for (int i = 0; i < versionChildList.getLength(); i++) {
				Node versionChild = versionChildList.item(i);
				if (versionChild.getNodeType() == Node.ELEMENT_NODE) {
					String nodeName = versionChild.getNodeName();
					String nodeValue = versionChild.getFirstChild().getNodeValue();
					// If <number> or <date> appears more than once, the last value wins.
					if (nodeName.equalsIgnoreCase("number")) {
						this.version = nodeValue;
						Log.v(" -- PARSER XML -- Found version number: " + nodeValue);
					}
					if (nodeName.equalsIgnoreCase("date")) {
						this.date = nodeValue;
						Log.v(" -- PARSER XML -- Found version date: " + nodeValue);
					}
				}
			}
			// Both values must be non-empty. Otherwise no point is parsed.
			if (this.version.equals("") || this.date.equals("")) {
				Log.e(" -- PARSER XML -- Errore nella struttura del file XML: version number '" + this.version + "' o version date '" + this.date + "' non validi.");
				throw new Exception("Errore nella struttura del file XML");
			}
	
			// cerca i tag <point> e interpreta tutti i loro elementi
			NodeList pointList = root.getElementsByTagName("point");
			for (int i = 0; i < pointList.getLength(); i++) {
				Node pointElement = pointList.item(i);
				if (pointElement.getNodeType() == Node.ELEMENT_NODE) 
				{
					// attributi di point: id
					String id="";
					NamedNodeMap pointAttrList = pointElement.getAttributes();
					if (pointAttrList != null) {
						Node attrId = pointAttrList.getNamedItem("id");
						// A point without an id aborts the whole remaining parse, not just that
						// point.
						if (attrId != null) {
							id = attrId.getNodeValue();
						} else {
							Log.e(" -- PARSER XML -- Errore nella struttura del file XML: attributo 'id' per l'elemento 'point' non trovato.");
							throw new Exception("Errore nella struttura del file XML");
						}
					} else {
						Log.e(" -- PARSER XML -- Errore nella struttura del file XML: attributo 'id' per l'elemento 'point' non trovato.");
						throw new Exception("Errore nella struttura del file XML");
					}
					NodeList pointChildList = pointElement.getChildNodes();
					
					String name = "";
					String descrlong = "";
					String type = "";
					String cat = "";
					String pdate = "";
					String tag = "";
					String descrshort = "";
					String datalink = "";
					String latitude = "";
					String longitude = "";
					String siti = "";
					ArrayList<ArcheospotImage> pointImgs = new ArrayList<ArcheospotImage>();
	
					//interpreta i dati figli del tag <point>
					for (int j = 0; j < pointChildList.getLength(); j++) {
						Node pointChild = pointChildList.item(j);
	
						if (pointChild.getNodeType() == Node.ELEMENT_NODE) 
						{
							String nodeValue = "";
							String nodeName = pointChild.getNodeName();
							// An empty element keeps "". Only the first child is read, so if that
							// child is an element, its DOM node value is null and null is stored.
							Node firstChild = pointChild.getFirstChild();
							if (firstChild != null) {
								nodeValue = firstChild.getNodeValue();
							}
							
							// title
							if (nodeName.equalsIgnoreCase("title")) {
								name = nodeValue;
							} else 
							// descrlong
							if (nodeName.equalsIgnoreCase("descrlong")) {
								descrlong = nodeValue;
							} else 
							// type
							if (nodeName.equalsIgnoreCase("type")) {
								type = nodeValue;
							} else 
							// lat
							if (nodeName.equalsIgnoreCase("lat")) {
								latitude = nodeValue;
							} else 
							// long
							if (nodeName.equalsIgnoreCase("long")) {
								longitude = nodeValue;
							} else 
							// tag
							if (nodeName.equalsIgnoreCase("tag")) {
								tag = nodeValue;
							} else 
							// cat
							if (nodeName.equalsIgnoreCase("cat")) {
								cat = nodeValue;
							} else 
							// siti
							if (nodeName.equalsIgnoreCase("siti")) {
								siti = nodeValue;
							} else 
							// datalink
							if (nodeName.equalsIgnoreCase("datalink")) {
								datalink = nodeValue;
							} else 
							// date
							if (nodeName.equalsIgnoreCase("date")) {
								pdate = nodeValue;
							} else 							
							// descrshort
							if (nodeName.equalsIgnoreCase("descrshort")) {
								descrshort = nodeValue;
							} else 
							// img
							if (nodeName.equalsIgnoreCase("img")) {
								// All image attributes are optional and default to "". The
								// element's own text is passed as the fourth argument.
								String imgid = "";
								String imgtype = "";
								String imgdate = "";
								String imgdidascalia = "";
								NamedNodeMap imgAttrList = pointChild.getAttributes();
								if (imgAttrList != null) {
									Node imgAttrId = imgAttrList.getNamedItem("id");
									if (imgAttrId != null) {
										imgid = imgAttrId.getNodeValue();
									}
									Node imgAttrType = imgAttrList.getNamedItem("type");
									if (imgAttrType != null) {
										imgtype = imgAttrType.getNodeValue();
									}
									Node imgAttrDate = imgAttrList.getNamedItem("date");
									if (imgAttrDate != null) {
										imgdate = imgAttrDate.getNodeValue();
									}
									Node imgAttrDidascalia = imgAttrList.getNamedItem("didascalia");
									if (imgAttrDidascalia != null) {
										imgdidascalia = imgAttrDidascalia.getNodeValue();
									}
								} 
								ArcheospotImage img = new ArcheospotImage(imgid,imgtype,imgdate,nodeValue);
								img.setDidascalia(imgdidascalia);
								pointImgs.add(img);
							}
							
						}
	
					}
					// The arguments are positional Strings in a different order from the one the
					// tags are read in. A swap would still compile.
					ArcheospotPoint newPoint = new ArcheospotPoint(id,name,type,tag,pdate,cat,datalink,descrshort,descrlong,latitude,longitude,pointImgs);
					newPoint.setSiti(siti);
					parsedData.add(newPoint);
				}
			}
	
		} catch (FactoryConfigurationError e) {
			Log.e("Exception in ArcheospotXmlParser.parsexml(): " + e);
			this.date = "";
		} catch (Exception e) {
			Log.e("Exception in ArcheospotXmlParser.parsexml(): " + e);
			this.date = "";
		}
	
	
		// This is logged even when parsing stopped on an error.
		Log.v(" ~~ ArcheospotXmlParser.parseXml(Document doc) -- OK");
	}
	
	public String getDate() {
		return date;
	}

	public String getVersion() {
		return version;
	}
}
