/*
 * Latitude and longitude stay as the strings read, not parsed to numbers, and are null until their
 * setters run.
 */
package com.ms.khpmc.XMLParser;

/** One geocoding match, as AddressXMLParser reads it. */
public class Addresses {
	private String latitude;
	private String longitude;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
