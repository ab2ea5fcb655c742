/*
 * Collects query parameters and encodes them as a URL query string in the order they were added.
 */
package com.ralmerex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 拼接URL查询参数
 */
public class RequestParams {

	/**
	 * LinkedHashMap keeps insertion order in the output; putting an existing key again replaces
	 * its value but keeps its first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * 编码为 k1=v1&k2=v2 的形式
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Key and value are both form-encoded, so a space becomes + and & becomes %26, and
				// a null value is written as empty; for example {a=null, b=x y} gives a=&b=x+y.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every JVM must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
