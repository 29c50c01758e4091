/**
 * Declares version 1.0.0 of the alias handler provider package.
 */
@Version("1.0.0")
package com.melrelia.valuebundle.aliashandler.provider;

import org.osgi.annotation.versioning.Version;
