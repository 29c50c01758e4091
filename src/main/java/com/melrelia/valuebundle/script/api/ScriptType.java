package com.melrelia.valuebundle.script.api;

/**
 * Covers the implemented script types.
 */
public enum ScriptType {

	/**
	 * <b>NASHORN</b> uses the script engine named "nashorn".
	 */
	NASHORN("nashorn", "js"),

	/**
	 * <b>GROOVY</b> uses the GroovyShell as script engine.
	 */
	GROOVY("groovy", "groovy"),

	/**
	 * <b>JAVACODE</b> uses the script engine named "javacode".
	 */
	JAVACODE("javacode", "javacode");

	private String name;
	private String fileAssociation;

	private ScriptType(String name, String fileAssociation) {
		this.name = name;
		this.fileAssociation = fileAssociation;
	}

	public synchronized String getName() {
		return name;
	}
	
	/**
	 * Returns the file extension used to recognise this type, such as "js".
	 */
	public String getFileAssociations() {
		return fileAssociation;
	}

	/**
	 * Maps a file extension to its type; unknown or null extensions give null.
	 */
	public static ScriptType getType(String fileAssociation) {
		if (GROOVY.fileAssociation.equals(fileAssociation)) {
			return GROOVY;
		} else if (NASHORN.fileAssociation.equals(fileAssociation)) {
			return NASHORN;
		} else if (JAVACODE.fileAssociation.equals(fileAssociation)) {
			return JAVACODE;
		}
		return null;
	}
}
