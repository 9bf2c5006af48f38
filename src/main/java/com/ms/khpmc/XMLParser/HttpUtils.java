/*
 * Sends a GET to a URL and returns the response body as a stream for the XML parsers. It returns
 * null on any non-200 status or any exception, so callers must check for null before parsing.
 */
package com.ms.khpmc.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class HttpUtils{
	public static InputStream getXML(String path) {
		MyHttpClient client = new MyHttpClient();
		HttpGet get =new HttpGet(path);
		try {
			get.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			HttpResponse response = client.getHttpClient(13000,13000).execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
                String respdb=EntityUtils.toString(response.getEntity(), "UTF-8");
                // The body is decoded as UTF-8 and then re-encoded by getBytes() with the platform
                // default charset.
                return new ByteArrayInputStream(respdb.getBytes());
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
	}
}
