/**
 * Marks the XML formatter package as exported at version 1.0.0 for OSGi.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.formatter.factory.provider.xml;

import org.osgi.annotation.versioning.Version;
