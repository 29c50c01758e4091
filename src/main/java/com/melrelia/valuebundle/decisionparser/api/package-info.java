/**
 * Marks the decision parser API package as version 1.0.0 for OSGi exports.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.decisionparser.api;

import org.osgi.annotation.versioning.Version;
