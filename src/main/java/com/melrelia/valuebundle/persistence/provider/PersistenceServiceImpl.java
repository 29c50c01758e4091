package com.melrelia.valuebundle.persistence.provider;

import com.melrelia.valuebundle.persistence.api.PersistenceService;
import com.melrelia.valuebundle.persistence.api.PersistenceServiceException;
import com.melrelia.valuebundle.persistence.api.PersistenceType;
import com.melrelia.valuebundle.persistence.api.VBCPersistence;
import com.melrelia.valuebundle.persistence.factory.api.PersistenceFactory;

import java.nio.file.Path;
import java.util.List;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;

@Component(name = "com.melrelia.valuebundle.persistence")
public class PersistenceServiceImpl implements PersistenceService {

	/**
	 * AT_LEAST_ONE keeps the component inactive until a factory is registered, so the list is
	 * never empty while active; volatile lets the runtime swap the list as factories come and go.
	 */
	@Reference(name = "com.melrelia.valuebundle.persistence.factory", service = PersistenceFactory.class, cardinality = ReferenceCardinality.AT_LEAST_ONE)
	private volatile List<PersistenceFactory> persistenceFactories;

	public PersistenceServiceImpl() {

	}
	
	
	
	/**
	 * @param persistenceType - the identifying persistence type
	 * @param home            - file path, base dir to work in
	 * @return persistence instance for persistence operations
	 * @throws PersistenceServiceException
	 */
	@Override
	public VBCPersistence getPersistence(PersistenceType persistenceType, Path home)
			throws PersistenceServiceException {

		// A null result here, not an exception, signals an unsupported type.
		PersistenceFactory persistenceFactory = getPersistenceFactory(persistenceType);
		if (persistenceFactory != null) {
			return persistenceFactory.getPersistence(home);
		}

		return null;
	}

	/**
	 * getPersistenceFactory
	 * 
	 * @param persistenceType the type to look for
	 * @return the first registered factory of that type, or null if none
	 */
	private PersistenceFactory getPersistenceFactory(PersistenceType persistenceType) {

		// Iteration order decides the winner when two factories report the same type: the first
		// match is returned and later ones are never used.
		for (PersistenceFactory persistenceFactory : persistenceFactories) {
			// A null persistenceType never matches, so the method then returns null.
			if (persistenceFactory.getPersistenceType().equals(persistenceType)) {
				return persistenceFactory;
			}
		}

		return null;
	}

}
