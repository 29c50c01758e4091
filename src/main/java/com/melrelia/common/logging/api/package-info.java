/**
 * The logging service API.
 */
@Version("1.0.0")
package com.melrelia.common.logging.api;

import org.osgi.annotation.versioning.Version;
