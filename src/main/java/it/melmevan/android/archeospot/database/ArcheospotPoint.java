/*
 * Holds one point's data as strings: id, name, type, tag, data, cat, datalink, short and long
 * descriptions, and coordinates. It also holds the point's list of ArcheospotImage. Every field
 * except siti is final and set by the constructor, while siti stays null until setSiti is called.
 * In this code, ArcheospotSpeaker reads the id and short description, and PercorsiListAdapter
 * reads the name and short description. Latitude and longitude are kept as text, so callers parse
 * them.
 */
package it.melmevan.android.archeospot.database;

import java.util.ArrayList;

public class ArcheospotPoint {

	private final String id;
	private final String name;
	private final String type;
	private final String tag;
	private final String data;
	private final String cat;
	private final String datalink;
	private final String descrshort;
	private final String descrlong;
	private String siti;
	private final String latitude;
	private final String longitude;
	/**
	 * The list is stored as given and getImgs returns that same list, so changes made through it
	 * show up in the point.
	 */
	private final ArrayList<ArcheospotImage> imgs;
	
	/**
	 * All arguments except the image list are strings, so swapping two of them still compiles.
	 * Note that descrshort precedes descrlong and latitude precedes longitude.
	 */
	public ArcheospotPoint(String _id, String _name, String _type, String _tag, String _data, String _cat, String _datalink, String _descrshort, String _descrlong, String _latitude, String _longitude, ArrayList<ArcheospotImage> cImgs) 
	{
		this.id = _id;
		this.name = _name;
		this.type = _type;
		this.latitude = _latitude;
		this.longitude = _longitude;
		this.tag = _tag;
		this.cat = _cat;
		this.data = _data;
		this.datalink = _datalink;
		this.descrlong = _descrlong;
		this.descrshort = _descrshort;
		this.imgs = cImgs;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getDescrshort() {
		return descrshort;
	}
	public String getType() {
		return type;
	}
	public String getCat() {
		return cat;
	}
	public String getTag() {
		return tag;
	}
	public String getData() {
		return data;
	}
	public String getDescrlong() {
		return descrlong;
	}
	public String getDatalink() {
		return datalink;
	}
	
	public ArrayList<ArcheospotImage> getImgs() {
		return imgs;
	}
	public String getSiti() {
		return siti;	}
	
	public void setSiti(String _siti) {
		this.siti = _siti;
	}
	
	@Override
	public String toString() {
		// Includes only id, name and coordinates, enough to identify the point in a log line.
		return "ArcheospotPoint [id=" + id + " name=" + name + ", lat=" + latitude + ", long=" + longitude + "]";
	}

	
}
