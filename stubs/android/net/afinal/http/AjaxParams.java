/*
 * Stand-in for the request parameters of the afinal HTTP client (net.afinal.http), which no registry
 * serves: put(key, value), and toString() gives them URL-encoded as "k=v&k2=v2".
 */
package net.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (text.length() > 0) {
					text.append('&');
				}
				text.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return text.toString();
	}
}
