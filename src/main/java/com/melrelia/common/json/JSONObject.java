/*
 * A HashMap that writes itself as JSON text: every key is quoted and escaped, a String value is
 * quoted and escaped, and any other value is written with String.valueOf, so a nested JSONObject
 * appears through its own toString.
 */
package com.melrelia.common.json;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON object: a map whose toString() is its JSON text.
 */
public class JSONObject extends HashMap<String, Object> {

	private static final long serialVersionUID = -2083924384721856123L;

	@Override
	public String toString() {
		ItemList list = new ItemList();
		for (Map.Entry<String, Object> entry : entrySet()) {
			Object value = entry.getValue();
			// Example: key a with value 5 gives "a":5, value x gives "a":"x", and null gives
			// "a":null.
			String text = value instanceof String ? "\"" + escape((String) value) + "\"" : String.valueOf(value);
			list.add("\"" + escape(entry.getKey()) + "\":" + text);
		}
		return "{" + list.toString() + "}";
	}

	/**
	 * Escapes quotes, backslashes and control characters for use inside a JSON string.
	 */
	public static String escape(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '"':
					builder.append("\\\"");
					break;
				case '\\':
					builder.append("\\\\");
					break;
				case '\n':
					builder.append("\\n");
					break;
				case '\r':
					builder.append("\\r");
					break;
				case '\t':
					builder.append("\\t");
					break;
				default:
					if (c < 0x20) {
						builder.append(String.format("\\u%04x", (int) c));
					} else {
						builder.append(c);
					}
			}
		}
		return builder.toString();
	}
}
