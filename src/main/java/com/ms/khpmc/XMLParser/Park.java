/*
 * Holds one parking lot's attributes as raw strings, filled from XML by the park parsers. gettype
 * turns two specific type values into codes. getEveryThing joins all fields into one delimited
 * string.
 */
package com.ms.khpmc.XMLParser;

public class Park {
	private String PARKID;
	private String AREA;
	private String NAME;
	private String ADDR;
	private String PRICE;
	private String CAR_NUM;
	private String TELEPHONE;
	private String FREESPACE;
	private String UPDATETIME;
	private String X;
	private String Y;
	private String opentime;
	private String type;
	
	public String getPARKID() {
		return PARKID;
	}

	public void setPARKID(String pARKID) {
		PARKID = pARKID;
	}
	public String getAREA() {
		return AREA;
	}

	public void setAREA(String aREA) {
		AREA = aREA;
	}
	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}
	
	public void setADDR(String ADDR) {
		this.ADDR = ADDR;
	}

	public String getADDR() {
		return ADDR;
	}
	public void setPRICE(String PRICE) {
		this.PRICE = PRICE;
	}

	public String getPRICE() {
		return PRICE;
	}
	public void setCAR_NUM(String CAR_NUM) {
		this.CAR_NUM = CAR_NUM;
	}

	public String getCAR_NUM() {
		return CAR_NUM;
	}
	public void setTELEPHONE(String TELEPHONE) {
		this.TELEPHONE = TELEPHONE;
	}

	public String getTELEPHONE() {
		return TELEPHONE;
	}
	public void setFREESPACE(String FREESPACE) {
		this.FREESPACE = FREESPACE;
	}

	public String getFREESPACE() {
		return FREESPACE;
	}
	public void setUPDATETIME(String UPDATETIME) {
		this.UPDATETIME = UPDATETIME;
	}

	public String getUPDATETIME() {
		return UPDATETIME;
	}	
	public void setX(String X) {
		this.X = X;
	}

	public String getX() {
		return X;
	}
	public void setY(String Y) {
		this.Y = Y;
	}

	public String getY() {
		return Y;
	}
	public void setopentime(String opentime) {
		this.opentime = opentime;
	}

	public String getopentime() {
		return opentime;
	}
	public void settype(String type) {
		this.type = type;
	}

	public String gettype() {
		// "公營" becomes "2", "民營" becomes "1", and any other value is returned unchanged. type must
		// be set before this call, since equals is called on it.
		return (type.equals("公營"))?"2":(type.equals("民營"))?"1":type;
	}
	
	/**
	 * Fields are joined with "///" in the order PARKID, AREA, NAME, ADDR, PRICE, CAR_NUM,
	 * TELEPHONE, FREESPACE, UPDATETIME, X, Y, opentime, type, giving 13 parts. An unset field
	 * prints as "null".
	 */
	public String getEveryThing(){
		String everything="";
		everything+=getPARKID()+"///";
		everything+=getAREA()+"///";
		everything+=getNAME()+"///";
		everything+=getADDR()+"///";
		everything+=getPRICE()+"///";
		everything+=getCAR_NUM()+"///";
		everything+=getTELEPHONE()+"///";
		everything+=getFREESPACE()+"///";		
		everything+=getUPDATETIME()+"///";
		everything+=getX()+"///";
		everything+=getY()+"///";
		everything+=getopentime()+"///";
		// The raw type field is used here, not gettype, so the last part holds the unmapped value.
		everything+=type;		
		return everything;
	}
}
