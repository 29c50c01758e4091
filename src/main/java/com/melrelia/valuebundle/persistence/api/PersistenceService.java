package com.melrelia.valuebundle.persistence.api;

import java.nio.file.Path;

import org.osgi.annotation.versioning.ProviderType;

/**
 * Implemented by this bundle only; with ProviderType, adding a method here is a minor version
 * change for consumers but breaks other implementers.
 */
@ProviderType
public interface PersistenceService {

	/**
	 * access to getPersistence from persistenceService calls the correct factory
	 * to provide a VBCPersistence instance, which can be used to persist data at
	 * home location
	 * 
	 * @param persistenceType the persistence type
	 * @param home            the home location path
	 * @return VBCPersistence, or null if no factory supports the type
	 * @throws PersistenceServiceException
	 */

	VBCPersistence getPersistence(PersistenceType persistenceType, Path home) throws PersistenceServiceException;

}
