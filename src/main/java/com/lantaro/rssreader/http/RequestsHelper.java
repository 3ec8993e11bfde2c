package com.lantaro.rssreader.http;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one request to the news server and returns the reply body. The server's base URL is the
 * system property "rssreader.server".
 */
public class RequestsHelper {

	public static final String SERVER_PROPERTY = "rssreader.server";
	private static final String DEFAULT_SERVER = "http://localhost:8080/";
	private static final String ENC_CHARSET = "UTF-8";

	/**
	 * A reply other than 200 throws FileNotFoundException; a server that is not listening throws
	 * ConnectException.
	 */
	public String getContent(String api, Map<String, String> params) throws Exception {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.append(query.length() == 0 ? "?" : "&");
			query.append(URLEncoder.encode(param.getKey(), ENC_CHARSET));
			query.append("=");
			query.append(URLEncoder.encode(param.getValue(), ENC_CHARSET));
		}
		URL url = new URL(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + api + query);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		try {
			con.setRequestMethod("GET");
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new FileNotFoundException(url + " answered " + con.getResponseCode());
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) >= 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString(ENC_CHARSET);
		} finally {
			con.disconnect();
		}
	}
}
