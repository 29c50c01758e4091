/**
 * Shared helper types: element paths, versions, pairs and the common service exception.
 */
@Version("1.0.0")
package com.melrelia.common.utils;

import org.osgi.annotation.versioning.Version;
