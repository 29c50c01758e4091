package com.melrelia.valuebundle.formatter.api;

import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.core.ValueDefinitionBundle;
import com.melrelia.valuebundle.core.ValueException;
import com.melrelia.valuebundle.core.ValueTypeException;

import java.util.Collection;

/**
 * One implementation per file format; FormatterServiceImpl picks it by FormatterType through a
 * FormatterFactory.
 */
public interface Formatter {

	/**
	 * Create a string representation of the value bundle collection.
	 * 
	 * @param valueBundleCollection
	 *            ValueBundleCollection createAccess from the device
	 * @param forParametersFile If true parameters are formatted as <ID in edit mode> = <value>;<br>
	 *                          if false <ID in list mode> = <value> [<unit>]<br>                    
	 *                            False (list mode) compare, proplist, mml files<br>
	 *                            True (edit mode) parameters file for download<br>
	 *                          
	 * @return unicode String
	 * @throws FormatterServiceException
	 *             Exception
	 */
	String getString(ValueBundleCollection valueBundleCollection, boolean forParametersFile) throws FormatterServiceException;

	/**
	 * Create a ValueBundleCollection from a unicode string.
	 * 
	 * @param content
	 *            unicode string
	 * @return ValueBundleCollection
	 * @throws FormatterServiceException
	 * @throws ValueTypeException 
	 * @throws ValueException 
	 */
	ValueBundleCollection getValueBundleCollection(String content) throws ValueException, ValueTypeException, FormatterServiceException;

	/**
	 * Create a ValueBundleCollection from a unicode string and a ValueDefinitionBundle list.
	 * 
	 * @param content
	 *            unicode string
	 * @param valueDefinitionBundles
	 *            list of ValueDefinitionBundle
	 * @return ValueBundleCollection
	 * @throws FormatterServiceException
	 */
	ValueBundleCollection getValueBundleCollection(String content, Collection<ValueDefinitionBundle> valueDefinitionBundles)
			throws FormatterServiceException;

	/**
	 * Returns the FormatterType.
	 * 
	 * @return FormatterType
	 */
	FormatterType getFormatterType();
 
	/**
	 * Check the content for typified placeholder  e.g. CTSSB (<code>${5353:CTSSB}</code>)
	 * if result buffer is a parameters file download, otherwise result buffer is a list
	 * i.e. 5353 = 12 
	 * @param content
	 *            unicode string
	 *
	 * @return true if content contains typified placeholder.
	 * @throws FormatterServiceException
	 */
	 
	boolean isTypified(String content) throws FormatterServiceException; 
	
	 
}
