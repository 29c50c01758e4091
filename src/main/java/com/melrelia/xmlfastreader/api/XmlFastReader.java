package com.melrelia.xmlfastreader.api;

import java.util.Map;

import org.osgi.annotation.versioning.ProviderType;

/**
 * Only the provider implements this interface, so adding a method is a minor version change for
 * callers but a major one for implementers.
 */
@ProviderType
public interface XmlFastReader {

	/**
	 * Collects the values found at each path, in document order. A path names the elements from
	 * the root, e.g. "core:bundles/core:bundle/core:value", and may end in an attribute,
	 * "core:bundles/core:bundle/core:value/@type"; without one the element's text is taken.
	 *
	 * @return for each path that matched, its values keyed 0..n-1; a path that matches nothing
	 *         is absent
	 */
	Map<String, Map<Integer, String>> getValuesFromSAX(String xml, String[] paths) throws XMLFastReaderException;
}
