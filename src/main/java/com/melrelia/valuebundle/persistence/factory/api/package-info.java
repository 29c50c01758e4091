/**
 * Marks the factory API package as version 1.0.0 for OSGi semantic versioning.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.persistence.factory.api;

import org.osgi.annotation.versioning.Version;
