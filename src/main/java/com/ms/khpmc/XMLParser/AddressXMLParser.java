/*
 * Parses an XML stream into one Addresses object for each location element anywhere in the
 * document. It copies the text of that element's lat and lng children into the object. Child names
 * are compared in lowercase, so LAT or Lng also match.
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

public class AddressXMLParser {
	public List<Addresses> getAddresses(InputStream inputStream) throws Exception {
		List<Addresses> result = new ArrayList<Addresses>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(inputStream);
		NodeList personNodeList = document.getDocumentElement().getElementsByTagName("location");

		for (int i = 0; i < personNodeList.getLength(); i++) {
			Element AElement = (Element) personNodeList.item(i);
			// getChildNodes also returns whitespace text nodes, named #text. The logged count
			// therefore includes them, and the name checks below skip them.
			NodeList childNodes = AElement.getChildNodes();
			Log.e("ssss", String.valueOf(childNodes.getLength()));
			Addresses Address = new Addresses();
			for (int j = 0; j < childNodes.getLength(); j++) {
			
				if ("lat".equals(childNodes.item(j).getNodeName().toLowerCase())) {
					Address.setLatitude(childNodes.item(j).getTextContent());
					Log.e("lat", childNodes.item(j).getTextContent());
				}
				if ("lng".equals(childNodes.item(j).getNodeName().toLowerCase())) {
					Address.setLongitude(childNodes.item(j).getTextContent());
					Log.e("lng", childNodes.item(j).getTextContent());
				}
			}
			// A location with no lat or lng child still adds an entry; those setters are simply
			// never called for it.
			result.add(Address);
		}
		return result;
	}
}
