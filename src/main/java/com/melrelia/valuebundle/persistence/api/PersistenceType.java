/*
 * Names the storage backends that a persistence factory can be selected by.
 */
package com.melrelia.valuebundle.persistence.api;

public enum PersistenceType {

	BDB,
	HSQL,
	VBC
}
