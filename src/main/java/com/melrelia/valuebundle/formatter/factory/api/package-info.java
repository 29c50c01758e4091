/**
 * Marks the formatter factory API package as version 1.0.0 for OSGi semantic versioning.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.formatter.factory.api;

import org.osgi.annotation.versioning.Version;
