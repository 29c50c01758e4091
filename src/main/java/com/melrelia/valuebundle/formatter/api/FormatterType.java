/*
 * Maps the two supported file formats to lowercase file extensions, and converts between format
 * names, extensions and file paths.
 */
package com.melrelia.valuebundle.formatter.api;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Enum for supported file formats.
 * 
 */
public enum FormatterType {
	
	XML("CTXV"),
	JSON("CTJV");

	private String fileExtension;

	private FormatterType(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	/**
	 * The extensions are stored in uppercase and always returned in lowercase, so XML gives
	 * "ctxv".
	 */
	public String getFileExtension() {
		return this.fileExtension.toLowerCase();
	}

	/**
	 * Matches the extension ignoring case. An unmatched string returns null, and a null argument
	 * throws.
	 */
	public static FormatterType getFormatterType(String fileType) {
		if (fileType.equalsIgnoreCase(XML.getFileExtension())) {
			return FormatterType.XML;
		} else if (fileType.equalsIgnoreCase(JSON.getFileExtension())) {
			return FormatterType.JSON;
		} else {
			return null;
		}
	}

	/**
	 * Unlike the built-in valueOf, this matches names ignoring case, so "json" gives JSON, and it
	 * returns null instead of throwing.
	 */
	public static FormatterType valueof(String type) {
		if (type.equalsIgnoreCase(JSON.name())) {
			return FormatterType.JSON;
		} else if (type.equalsIgnoreCase(XML.name())) {
			return FormatterType.XML;
		} else {
			return null;
		}
	}

	/**
	 * Return file extension of the parameters file.
	 * 
	 * @param filePath
	 *            path of the parameters file
	 * @return file type as a string
	 */
	public static String getFileType(Path filePath) {
		int point = filePath.toString().lastIndexOf('.');
		String fileType = "";

		// Because point must be above 0, a path string whose only dot is its first character gives
		// an empty type.
		if (point > 0) {
			fileType = filePath.toString().substring(point + 1);
		}
		return fileType;
	}

	public static Path changeFileType(FormatterType formatterType, Path path) {
		String pathAsString = path.toString();
		// The path must contain a dot, because lastIndexOf returns -1 without one and substring
		// then throws. For "a/b.json" with XML the result is "a/b.ctxv".
		int point = pathAsString.lastIndexOf('.');
		
		return Paths.get(pathAsString.substring(0, point) + "." + formatterType.getFileExtension());
	}

}
