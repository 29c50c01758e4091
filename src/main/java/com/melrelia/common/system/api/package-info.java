/**
 * The system service API.
 */
@Version("1.0.0")
package com.melrelia.common.system.api;

import org.osgi.annotation.versioning.Version;
