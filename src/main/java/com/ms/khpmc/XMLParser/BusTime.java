/*
 * Holds one stop's name and arrival-time text as read from bus XML. id is stored too, but
 * BusTimeXMLParser never sets it and toString leaves it out.
 */
package com.ms.khpmc.XMLParser;

public class BusTime {
	private String id;
	private String stopName;
	private String comeTime;
	
	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}
	
	public String getStopName() {
		return stopName;
	}

	public void setStopName(String stopName) {
		this.stopName = stopName;
	}

	public String getComeTime() {
		return comeTime;
	}

	public void setComeTime(String comeTime) {
		this.comeTime = comeTime;
	}

	@Override
	public String toString() {
		return "BusTime [stopName=" + stopName + ", comeTime=" + comeTime
				+ "]";
	}
}
