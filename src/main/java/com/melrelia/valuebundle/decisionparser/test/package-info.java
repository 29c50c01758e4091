/**
 * Gives the test package version 1.0.0 under OSGi versioning annotations.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.decisionparser.test;

import org.osgi.annotation.versioning.Version;
