/*
 * Handle for loading, saving and deleting value bundle collections by element path under a home
 * directory, obtained from the persistence service for one persistence type.
 */
package com.melrelia.valuebundle.persistence.api;

import com.melrelia.common.utils.ElementPath;
import com.melrelia.valuebundle.core.ValueBundleCollection;

public interface VBCPersistence {
	
	boolean open(String type) throws PersistenceServiceException;

	ValueBundleCollection loadValueBundleCollection(ElementPath elementPath) throws PersistenceServiceException;

	boolean saveValueBundleCollection(ElementPath elementPath, ValueBundleCollection valueBundleCollection)
			throws PersistenceServiceException;

	boolean deleteValueBundleCollection(ElementPath elementPath) throws PersistenceServiceException;
	
	void close() throws PersistenceServiceException;

	/**
	 * Reports which backend this instance works with.
	 */
	PersistenceType getPersistenceType();
}
