package com.melrelia.valuebundle.core;

/**
 * Which layer data comes from, as named in BundleSource.
 */
public enum SourceType {
	
	/**
	 * the data source of the instance it self, the "factory settings" 
	 */
	DEFAULT,
	
	/**
	 * the data source as read from the configfile or written to the configfile 
	 */
	CONFIG,
	
	/**
	 * the data source as read from the RAM of the running instance
	 */
	LIVE;
}
