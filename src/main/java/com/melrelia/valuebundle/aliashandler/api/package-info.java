/**
 * Declares version 1.0.0 of the exported alias handler API package.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.aliashandler.api;

import org.osgi.annotation.versioning.Version;
