/*
 * Reads every ParkingData element and maps its thirteen attributes into a Park, in document order,
 * the same way KParkXMLParser does. The first lookup only feeds the log line. The loop iterates a
 * second lookup of the same tag.
 */
package com.ms.khpmc.XMLParser;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class newParkXMLParser {
	public List<Park> getParks(InputStream inputStream) throws Exception {
		List<Park> result = new ArrayList<Park>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(inputStream);
		Element ExpressApiElement = document.getDocumentElement();
		NodeList personNodeList = ExpressApiElement.getElementsByTagName("ParkingData");
		Log.e("len", String.valueOf(personNodeList.getLength()));
		NodeList personNodeList2 = ExpressApiElement.getElementsByTagName("ParkingData");

		for (int j = 0; j < personNodeList2.getLength(); j++) {
			Element personElement = (Element) personNodeList2.item(j);
			Park Park1 = new Park();
			// An absent attribute yields an empty string rather than null, so gettype and
			// getEveryThing never see a null from this parser.
			Park1.setPARKID(personElement.getAttribute("PARKID"));
			Park1.setAREA(personElement.getAttribute("AREA"));
			Park1.setADDR(personElement.getAttribute("ADDR"));
			Park1.setNAME(personElement.getAttribute("NAME"));
			Park1.setPRICE(personElement.getAttribute("PRICE"));
			Park1.setCAR_NUM(personElement.getAttribute("CAR_NUM"));
			Park1.setTELEPHONE(personElement.getAttribute("TELEPHONE"));
			Park1.setFREESPACE(personElement.getAttribute("FREESPACE"));
			Park1.setUPDATETIME(personElement.getAttribute("UPDATETIME"));
			Park1.setX(personElement.getAttribute("X"));
			Park1.setY(personElement.getAttribute("Y"));
			Park1.setopentime(personElement.getAttribute("opentime"));
			Park1.settype(personElement.getAttribute("type"));			
			result.add(Park1);
		}
		return result;
	}

}
