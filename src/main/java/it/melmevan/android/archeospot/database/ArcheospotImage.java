/*
 * Holds one image's id, type, date and url as strings, fixed at construction. didascalia is the
 * only mutable field and stays null until setDidascalia is called.
 */
package it.melmevan.android.archeospot.database;

public class ArcheospotImage {

	private final String id;
	private final String type;
	private final String date;
	private final String url;
	private String didascalia;
	
	public ArcheospotImage(String cId, String cType, String cDate, String cUrl) 
	{
		this.id = cId;
		this.type = cType;
		this.date = cDate;
		this.url = cUrl;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public String getUrl() {
		return url;
	}

	public String getDidascalia() {
		return didascalia;
	}

	public void setDidascalia(String _didascalia) {
		this.didascalia = _didascalia;
	}
	
	

}
