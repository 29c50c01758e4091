/**
 * Marks the formatter factory provider package as version 1.0.0 for OSGi semantic versioning.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.formatter.factory.provider;

import org.osgi.annotation.versioning.Version;
