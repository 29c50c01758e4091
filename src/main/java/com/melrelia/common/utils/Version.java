package com.melrelia.common.utils;

/**
 * The version of a value definition bundle, kept in its text form, e.g. "1.0.0".
 */
public class Version {

	/**
	 * Any text is accepted as given; nothing parses or checks it.
	 */
	private final String version;

	public Version() {
		this("1.0.0");
	}

	public Version(String version) {
		this.version = version;
	}

	public Version copy() {
		return new Version(version);
	}

	@Override
	public String toString() {
		return version;
	}
}
