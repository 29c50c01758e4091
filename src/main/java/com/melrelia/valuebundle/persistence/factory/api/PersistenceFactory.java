/*
 * Declares the OSGi service contract for providers that report their persistence type and open a
 * VBCPersistence rooted at a given home path.
 */
package com.melrelia.valuebundle.persistence.factory.api;

import com.melrelia.valuebundle.persistence.api.PersistenceServiceException;
import com.melrelia.valuebundle.persistence.api.PersistenceType;
import com.melrelia.valuebundle.persistence.api.VBCPersistence;

import java.nio.file.Path;

import org.osgi.annotation.versioning.ProviderType;

@ProviderType
public interface PersistenceFactory {
    PersistenceType getPersistenceType();

    /**
     * Any failure to open the persistence is reported as a PersistenceServiceException.
     */
    VBCPersistence getPersistence(Path home) throws PersistenceServiceException;
}
