/**
 * Marks the test package as version 1.0.0 for OSGi package versioning.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.persistence.factory.test;

import org.osgi.annotation.versioning.Version;
