/**
 * The filewatcher service API.
 */
@Version("1.0.0")
package com.melrelia.common.filewatcher.api;

import org.osgi.annotation.versioning.Version;
