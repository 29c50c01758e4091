package com.melrelia.valuebundle.formatter.api;

import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.core.ValueDefinitionBundle;

import java.util.Collection;

/**
 * Entry point that dispatches to the Formatter registered for a FormatterType; every method
 * returns null or false when no factory matches.
 */
public interface FormatterService {

	/**
	 * Create a string representation of the value bundle collection.
	 * 
	 * @param formatterType
	 *            FormatterType the desired formatter type
	 * @param valueBundleCollection
	 *            collection to format
	 * @param notTypified If true parameters are formatted as <ID in edit mode> = <value>;<br>
	 *                          if false <ID in list mode> = <value> [<unit>]<br>
	 *                            False (list mode) compare, proplist, mml files<br>
	 *                            True (edit mode) parameters file for download<br>
	 *                          
	 * @return unicode String
	 * @throws FormatterServiceException
	 */
	String getString(FormatterType formatterType, ValueBundleCollection valueBundleCollection, boolean notTypified) throws FormatterServiceException;

	/**
	 * Create a ValueBundleCollection from a unicode string.
	 * 
	 * @param formatterType
	 *            FormatterType the desired formatter type
	 * @param content
	 *            unicode string
	 * @return ValueBundleCollection
	 * @throws FormatterServiceException
	 */
	ValueBundleCollection getValueBundleCollection(FormatterType formatterType, String content) throws FormatterServiceException;

	/**
	 * Create a ValueBundleCollection from a unicode string and a ValueDefinitionBundle list.
	 * 
	 * @param formatterType
	 *            FormatterType the desired formatter type
	 * @param content
	 *            unicode string
	 * @param valueDefinitionBundles
	 *            list of ValueDefinitionBundle
	 * @return ValueBundleCollection
	 * @throws FormatterServiceException
	 */
	ValueBundleCollection getValueBundleCollection(FormatterType formatterType, String content, Collection<ValueDefinitionBundle> valueDefinitionBundles) throws FormatterServiceException;

	/**
	 * Check the content for typified placeholder (e.g. CTSSB) <code>${id:CTTTB}</code>.
	 * 
	 * @param formatterType
	 *            FormatterType the desired formatter type
	 * @param content
	 *            unicode string
	 * @return true if contains placeholder
	 * @throws FormatterServiceException
	 */
	boolean isTypified(FormatterType formatterType, String content) throws FormatterServiceException;
}
