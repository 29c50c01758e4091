package com.melrelia.common.utils;

import java.util.regex.Pattern;

/**
 * One part of an {@link ElementPath}, e.g. "line" or, with an instance number, "line[2]".
 */
public class EName {

	/**
	 * Matches only a bracketed number at the very end, e.g. "line[2]" but not "line[2]x" or
	 * "line[]".
	 */
	static final Pattern NUMBER = Pattern.compile("\\[\\d+\\]$");

	private final String name;

	public EName(String name) {
		this.name = name;
	}

	/**
	 * @return true if the part carries an instance number such as "[2]"
	 */
	public boolean hasNumber() {
		return NUMBER.matcher(name).find();
	}

	@Override
	public String toString() {
		return name;
	}
}
