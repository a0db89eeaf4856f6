/*
 * Keeps one process-wide string map that is created on the first set and dropped on clear, so get
 * returns null until a value is set again.
 */
package com.mellevia.sdk.moduel.h5;

import java.util.HashMap;

public class Cookie {
	private static HashMap<String, String> cookie;
	
	public static void clear() {
		if(cookie != null) {
			cookie.clear();
			cookie = null;
		}
	}
	
	public static String get(String key) {
		if(cookie != null) {
			return cookie.get(key);
		}
		return null;
	}
	
	public static void set(String key, String value) {
		if(cookie == null) {
			cookie = new HashMap<String, String>();
		}
		cookie.put(key, value);
	}
}
