package com.melrelia.valuebundle.core;

/**
 * Target kind used with an ElementPath in BundleSource.
 */
public enum DestinationType {
	/**
	 * an instance within a {@link Workflow}
	 */
	ELEMENT,
	
	/**
	 * the {@link Workflow} it self
	 */
	WORKFLOW
}
