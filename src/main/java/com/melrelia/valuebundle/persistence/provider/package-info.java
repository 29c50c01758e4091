/**
 * Marks the provider package with its OSGi semantic version.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.persistence.provider;

import org.osgi.annotation.versioning.Version;
