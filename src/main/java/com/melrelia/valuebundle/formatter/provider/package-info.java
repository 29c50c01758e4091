/**
 * Declares version 1.0.0 for the formatter service provider package.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.formatter.provider;

import org.osgi.annotation.versioning.Version;
