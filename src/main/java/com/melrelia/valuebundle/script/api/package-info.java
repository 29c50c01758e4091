/**
 * Gives the script API package its OSGi semantic package version.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.script.api;

import org.osgi.annotation.versioning.Version;
