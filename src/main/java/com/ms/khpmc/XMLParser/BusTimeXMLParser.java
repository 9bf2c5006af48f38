/*
 * Turns a bus XML stream into one list per Route element. Each list holds a BusTime for every
 * EstimateTime element inside that route, in document order.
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

public class BusTimeXMLParser {
	public List<List<BusTime>> getBusTimes(InputStream inputStream) throws Exception {
		List<List<BusTime>> result = new ArrayList<List<BusTime>>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(inputStream);
		NodeList RouteNodeList = document.getDocumentElement().getElementsByTagName("Route");
		int len= (RouteNodeList.getLength());
		Log.e("len", String.valueOf(len));
		for (int i=0;i<len;i++){
			List<BusTime> stopList = new ArrayList<BusTime>();
			Element AElement = (Element) RouteNodeList.item(i);
			// getElementsByTagName searches all descendants of the route, not only its direct
			// children.
			NodeList stopNodeList = AElement.getElementsByTagName("EstimateTime");
			for(int j=0;j<stopNodeList.getLength();j++){
				Element stopElement = (Element) stopNodeList.item(j);
				BusTime b=new BusTime();
				// A missing attribute comes back as an empty string, not null.
				b.setStopName(stopElement.getAttribute("StopName"));
				b.setComeTime(stopElement.getAttribute("comeTime"));
				stopList.add(b);
			}
			result.add(stopList);
		}
		return result;
	}
}
