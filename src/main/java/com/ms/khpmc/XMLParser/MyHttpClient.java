/*
 * Builds an Apache HttpClient whose routes go through the JVM's default ProxySelector, and lets a
 * caller set its connect and read timeouts before use.
 */
package com.ms.khpmc.XMLParser;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;

import java.net.ProxySelector;

/** An Apache HTTP client that follows the JVM's proxy settings. */
public class MyHttpClient extends DefaultHttpClient {

	public MyHttpClient() {
		setRoutePlanner(new ProxySelectorRoutePlanner(getConnectionManager().getSchemeRegistry(),
				ProxySelector.getDefault()));
	}

	/**
	 * Writes both timeouts into this client's own params and returns the same instance, so every
	 * later request of this client uses them.
	 */
	public DefaultHttpClient getHttpClient(int connectTimeoutMs, int socketTimeoutMs) {
		HttpConnectionParams.setConnectionTimeout(getParams(), connectTimeoutMs);
		HttpConnectionParams.setSoTimeout(getParams(), socketTimeoutMs);
		return this;
	}
}
