/**
 * Gives the provider package a semantic version through the OSGi versioning annotation.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.decisionparser.provider;

import org.osgi.annotation.versioning.Version;
