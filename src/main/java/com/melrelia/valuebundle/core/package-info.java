/**
 * Declares the OSGi semantic version of this exported package.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.core;

import org.osgi.annotation.versioning.Version;
