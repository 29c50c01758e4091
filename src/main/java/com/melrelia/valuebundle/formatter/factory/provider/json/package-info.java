/**
 * Marks the JSON formatter provider package as version 1.0.0 for OSGi semantic versioning.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.formatter.factory.provider.json;

import org.osgi.annotation.versioning.Version;
