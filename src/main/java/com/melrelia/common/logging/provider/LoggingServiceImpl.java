/*
 * Remembers each registered bundle's symbolic name in a concurrent set, so bundles may register
 * from several threads, and logs a name only the first time it is added.
 */
package com.melrelia.common.logging.provider;

import com.melrelia.common.logging.api.LoggingService;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.BundleContext;
import org.osgi.service.component.annotations.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the symbolic names of the registered bundles and logs each registration through SLF4J.
 */
@Component(name = "com.melrelia.common.logging")
public class LoggingServiceImpl implements LoggingService {

	private static final Logger LOGGER = LoggerFactory.getLogger(LoggingServiceImpl.class);

	private final Set<String> registered = ConcurrentHashMap.newKeySet();

	@Override
	public void register(BundleContext bundleContext) {
		String name = bundleContext.getBundle().getSymbolicName();
		// add returns false for a name already in the set, so registering the same bundle again
		// logs nothing.
		if (registered.add(name)) {
			LOGGER.info("Bundle '{}' registered for logging", name);
		}
	}
}
