/*
 * Renders the list as JSON array text: strings are quoted after JSONObject.escape, every other
 * element goes through String.valueOf, and the ItemList text is wrapped in brackets.
 */
package com.melrelia.common.json;

import java.util.ArrayList;
import java.util.Iterator;

public class JSONArray extends ArrayList<Object> {

	private static final long serialVersionUID = 7965310113239247868L;

	@Override
	public String toString() {

		ItemList list = new ItemList();

		Iterator<?> iter = iterator();
		while (iter.hasNext()) {
			Object value = iter.next();
			if (value instanceof String)
				list.add("\"" + JSONObject.escape((String) value) + "\"");
			else
				list.add(String.valueOf(value));
		}

		return "[" + list.toString() + "]";
	}
}
