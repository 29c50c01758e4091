package com.melrelia.common.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of a JSON object or array, written joined with commas.
 */
public class ItemList {

	private final List<String> items = new ArrayList<>();

	public void add(String item) {
		items.add(item);
	}

	@Override
	public String toString() {
		// With no items this gives an empty string, so an empty object is written as {}.
		return String.join(",", items);
	}
}
