package com.melrelia.common.logging.api;

import org.osgi.annotation.versioning.ProviderType;
import org.osgi.framework.BundleContext;

/**
 * Logging of the bundles that use the services.
 */
@ProviderType
public interface LoggingService {

	/**
	 * Registers the bundle of that context as one whose services log.
	 */
	void register(BundleContext bundleContext);
}
