/*
 * Checks the database XML parser against small inline documents and the data server's sample file.
 * The inline cases show that a wrong root element, a missing version or an empty date yield no
 * points, and that a point without an id ends the parse but keeps the points read before it. The
 * file case checks the version, one point's fields and images, and a site list.
 */
package it.melmevan.android.archeospot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.melmevan.android.archeospot.database.ArcheospotPoint;
import it.melmevan.android.archeospot.database.XmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {
	/**
	 * A valid version block, so each inline case differs from a good document only where it is
	 * meant to.
	 */
	private static final String VERSION = "<version><number>3</number><date>20261201</date></version>";

	private static XmlParser parse(String xml) {
		XmlParser parser = new XmlParser(RuntimeEnvironment.getApplication());
		parser.parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return parser;
	}

	@Test
	public void aWrongRootAMissingVersionOrAPointWithoutIdStopTheParse() {
		assertEquals(0, parse("<other>" + VERSION + "<point id=\"1\"/></other>").getParsedData().size());
		assertEquals(0, parse("<archeospot><point id=\"1\"/></archeospot>").getParsedData().size());
		XmlParser noDate = parse("<archeospot><version><number>3</number><date/></version><point id=\"1\"/></archeospot>");
		assertEquals(0, noDate.getParsedData().size());
		// An empty date element reads back as an empty string, not null.
		assertEquals("", noDate.getDate());
		// Of the three points only A survives: B has no id and stops the parse, so point 3 after
		// it is never read.
		XmlParser noId = parse("<archeospot>" + VERSION
				+ "<point id=\"1\"><title>A</title></point><point><title>B</title></point><point id=\"3\"/></archeospot>");
		assertEquals(1, noId.getParsedData().size());
		assertEquals("A", noId.getParsedData().get(0).getName());
	}

	@Test
	public void aGoodPointGivesItsValuesAndImages() throws IOException {
		XmlParser parser = new XmlParser(RuntimeEnvironment.getApplication());
		// Read straight from disk, not through the data server, so image URLs keep their {base}
		// placeholder, as the last image check shows.
		try (FileInputStream in = new FileInputStream("stubs/dataserver/data/archeospot.xml")) {
			parser.parseXml(in);
		}
		assertEquals("1", parser.getVersion());
		assertEquals("20261201", parser.getDate());
		ArcheospotPoint colosseo = parser.getParsedData().get(0);
		assertEquals("1|Colosseo|Anfiteatro|età flavia|apoi|41.8902|12.4922", colosseo.getId() + "|" + colosseo.getName() + "|"
				+ colosseo.getType() + "|" + colosseo.getTag() + "|" + colosseo.getCat() + "|" + colosseo.getLatitude() + "|" + colosseo.getLongitude());
		assertTrue(colosseo.getDescrlong().startsWith("Iniziato da <b>Vespasiano</b>"));
		assertEquals(3, colosseo.getImgs().size());
		assertEquals("3|foto|Le gradinate|{base}?q=img&id=3", colosseo.getImgs().get(2).getId() + "|" + colosseo.getImgs().get(2).getType()
				+ "|" + colosseo.getImgs().get(2).getDidascalia() + "|" + colosseo.getImgs().get(2).getUrl());
		assertEquals("1,5,6", parser.getParsedData().get(8).getSiti());
	}
}
