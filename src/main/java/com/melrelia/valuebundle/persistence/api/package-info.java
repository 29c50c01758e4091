/**
 * Marks this exported API package with its OSGi semantic version.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.persistence.api;

import org.osgi.annotation.versioning.Version;
