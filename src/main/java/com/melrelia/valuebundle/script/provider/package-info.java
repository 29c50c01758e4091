/**
 * Gives the script provider package its OSGi semantic package version.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.script.provider;

import org.osgi.annotation.versioning.Version;
