/**
 * Reads selected element texts and attribute values out of an XML text.
 */
@Version("1.0.0")
package com.melrelia.xmlfastreader.api;

import org.osgi.annotation.versioning.Version;
