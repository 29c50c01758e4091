package com.melrelia.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The path of an element in a tree of elements: its parts joined by "/", e.g. "line[2]/motor".
 * The root part may carry an instance number; the template path is the same path without it.
 */
public class ElementPath {

	private final List<EName> parts = new ArrayList<>();

	public ElementPath(String path) {
		// Empty parts from leading, trailing or doubled slashes are dropped, so "/a//b/" becomes
		// "a/b".
		for (String part : path.split("/")) {
			if (!part.isEmpty()) {
				parts.add(new EName(part));
			}
		}
		if (parts.isEmpty()) {
			throw new IllegalArgumentException("Element path is empty: '" + path + "'");
		}
	}

	public EName getRootName() {
		return parts.get(0);
	}

	/**
	 * @return the element's own name, the last part of the path
	 */
	public EName getName() {
		return parts.get(parts.size() - 1);
	}

	public ElementPath getTemplateElementPath() {
		String root = getRootName().toString();
		// Strips the number from the root part only and keeps the rest, e.g. "line[2]/motor[1]"
		// gives "line/motor[1]".
		return new ElementPath(EName.NUMBER.matcher(root).replaceFirst("") + toString().substring(root.length()));
	}

	public byte[] getBytes() {
		return toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (EName part : parts) {
			if (builder.length() > 0) {
				builder.append('/');
			}
			builder.append(part);
		}
		return builder.toString();
	}
}
