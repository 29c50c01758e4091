package com.melrelia.common.utils;

/**
 * Where a value bundle collection or value definition was read from. The formatters write
 * name() and read it back with valueOf(), so the constants stay lower case.
 */
public enum SourceType {
	/**
	 * Renaming a constant makes text written before the rename fail valueOf.
	 */
	undefined,
	alias,
	file,
	db_bdb,
	db_vbc,
	db_hsql
}
