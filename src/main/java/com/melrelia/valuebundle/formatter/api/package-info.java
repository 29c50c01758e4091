/**
 * Declares version 1.0.0 for the exported formatter API package.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.formatter.api;

import org.osgi.annotation.versioning.Version;
