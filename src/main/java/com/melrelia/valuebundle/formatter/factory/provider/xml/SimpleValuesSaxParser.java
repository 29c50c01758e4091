/*
 * Reads values from XML against definition bundles supplied by the caller, instead of creating
 * definitions from the document. Bundle and value elements are matched by their group-qualified
 * names against those definitions. startElement selects the definition bundle and starts a fresh
 * value bundle, characters gathers text, and endElement converts it with the matched definition
 * and stores each completed bundle. A bundle that matches no definition aborts the parse with a
 * SAXException, while a value whose definition comes back null is only logged when its element
 * closes.
 */
package com.melrelia.valuebundle.formatter.factory.provider.xml;

import com.melrelia.valuebundle.core.VName;
import com.melrelia.valuebundle.core.ValueBundle;
import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.core.ValueDefinition;
import com.melrelia.valuebundle.core.ValueDefinitionBundle;
import com.melrelia.valuebundle.core.ValueException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SimpleValuesSaxParser extends DefaultHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(SimpleValuesSaxParser.class);
	
	/**
	 * Element names are matched against the qualified name exactly, so documents must use the
	 * literal "core" prefix.
	 */
	private static final String BUNDLES = "core:bundles";
	private static final String BUNDLE_GROUP = "core:bundle-group";
	private static final String BUNDLE = "core:bundle";
	private static final String VALUE_GROUP = "core:value-group";
	private static final String VALUE = "core:value";
	private static final String NAME_ATTRIB = "name";
	
	private static final String PREFIX = "core";
	
	
	/**
	 * The caller's collection is stored without copying, so marking a bundle transient in
	 * startElement changes the caller's own definition bundle.
	 */
	private Collection<ValueDefinitionBundle> valueDefinitionBundles;
	/**
	 * Completed value bundles in document order, added at each bundle end tag.
	 */
	private List<ValueBundle> valueBundles;

	
	/**
	 * Set by start tags and read by later callbacks, so value elements must sit inside a bundle
	 * element.
	 */
	private ValueDefinitionBundle currentValueDefinitionBundle;
	private ValueBundle currentValueBundle;
	private ValueDefinition currentValueDefinition;
	
	
	/**
	 * Attributes of the element being started, keyed by qualified name and cleared after each
	 * start tag.
	 */
	private Map<String,String> attribMap;
	/**
	 * Reset at each start tag, so at a value end tag it holds only that element's text.
	 */
	private String currentValueString;
	/**
	 * Stacks of open group names that prefix value names and bundle names respectively.
	 */
	private LinkedList<String> valueGroups;
	private LinkedList<String> bundleGroups;
	
	/**
	 * The definitions must be given up front, because bundle and value elements are resolved only
	 * against them.
	 */
	public SimpleValuesSaxParser(Collection<ValueDefinitionBundle> valueDefinitionBundles) {
		this.valueGroups = new LinkedList<String>();
		this.bundleGroups = new LinkedList<String>();

		this.attribMap = new HashMap<String, String>();
		this.valueDefinitionBundles = valueDefinitionBundles;
		this.valueBundles = new ArrayList<ValueBundle>();
	}
	
	/**
	 * Builds a fresh collection on every call from the value bundles that were read.
	 */
	public ValueBundleCollection getResult(){
		ValueBundleCollection valueBundleCollection = new ValueBundleCollection();
		for(int c = 0; c < valueBundles.size(); c++){
			valueBundleCollection.addValueBundle(valueBundles.get(c));
		}
		return valueBundleCollection;
	}
	
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Clears text left over from the previous element before this element's characters arrive.
		this.currentValueString = "";
		String name;
		for(int i = 0; i < attributes.getLength(); i++){
			this.attribMap.put(attributes.getQName(i), attributes.getValue(i));
		}
		
		LOGGER.debug("element attributes processed, type:'"+qName+"'");
		if(qName.startsWith(PREFIX)){
			// qName is the element type, 
			// localName contains the name if specified (as part of namespace)
			LOGGER.debug("type is a " + qName);
			try {		
				name = this.attribMap.get(NAME_ATTRIB);

				// Unlike value bundles, the collection is not created here but built in getResult.
				if (qName.equals(BUNDLES)) {
					// Do nothing.
				} else if(qName.equals(BUNDLE)) {
					// Looks up an existing definition bundle by its group-qualified name; a bundle
					// that matches none is rejected, which aborts the parse.
					currentValueDefinitionBundle = getValueDefinitionBundle(new VName(getName(bundleGroups, name)));
					if (currentValueDefinitionBundle == null) {
						throw new SAXException("Current value bundle with name '" + getName(bundleGroups, name) + "' is not part of the definitions bundles!");
					}
					// Modifies the supplied definition bundle itself.
					currentValueDefinitionBundle.setTransient(true);
					// Each bundle element starts a new value bundle, even when an earlier element
					// used the same definition bundle.
					currentValueBundle = new ValueBundle(currentValueDefinitionBundle);
				} else if(qName.equals(BUNDLE_GROUP)) {
					bundleGroups.add(name);
					LOGGER.debug("new bundle group:'"+bundleGroups.toString()+"'");
				} else if (qName.equals(VALUE_GROUP)) {
					valueGroups.add(name);
					LOGGER.debug("new group:'"+valueGroups.toString()+"'");
				} else if (qName.equals(VALUE)) {
					VName valueDefinitionName = new VName(getName(valueGroups, name));
					LOGGER.debug("new currentValue '" + valueDefinitionName + "'");
					// The value's definition is found by its group-qualified name, for example
					// groups ["limits"] and name "max" give "limits/max".
					currentValueDefinition = currentValueDefinitionBundle.getValueDefinition(valueDefinitionName);
				}
			} catch (ValueException ex) {
				LOGGER.error("ValueException: ",ex);
				throw new SAXException("ValueException: ", ex);
			}
			
		} // else - just ignore the node
		// Clearing here keeps one element's attributes from being read as another's.
		this.attribMap.clear();
	}

	
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		this.currentValueString += new String(ch, start, length);
		LOGGER.debug("characters are '{}'", this.currentValueString.trim());	
	}



	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		LOGGER.debug("endElement: elementType:"+qName);
		if(!qName.equals(BUNDLES)){
			if (qName.equals(BUNDLE)){
				// Only bundles of the given definitions are kept.
				if(valueDefinitionBundles.contains(currentValueDefinitionBundle)){
					valueBundles.add(currentValueBundle);
				}else{
					// The message uses the value bundle's name, which comes from its definition
					// bundle.
					throw new SAXException("Current value bundle with name '"+currentValueBundle.getName().toString()+"' is not part of the definitions bundles!");
				}
			} else if (qName.equals(BUNDLE_GROUP)) {
				this.bundleGroups.removeLast();
			} else if (qName.equals(VALUE_GROUP)) {
				this.valueGroups.removeLast();
			} else if (qName.equals(VALUE)) {
				if(currentValueDefinition != null){
					// The gathered text is converted untrimmed by the matched definition.
					Serializable value = this.currentValueDefinition.getValue(this.currentValueString);
					currentValueBundle.setValue(currentValueDefinition, value);
				}else{
					LOGGER.error("currentValue is null");
				}
			}
		}
		LOGGER.debug("###### END ####### current group:'"+this.valueGroups.toString() +"'");
	}


    /**
     * Linear search returning the first definition bundle whose name equals the given one, or null
     * when none matches.
     */
    private ValueDefinitionBundle getValueDefinitionBundle(VName vName) {
        for (ValueDefinitionBundle vdb : valueDefinitionBundles) {
            if (vdb.getName().equals(vName)) { return vdb; }
        }
        return null;
    }

    /**
     * Joins the open group names and the element name with "/"; with no open groups the name
     * stands alone, and a missing name attribute is appended as "null".
     */
    private String getName(List<String> valueGroups, String name) {
        StringBuilder buffer = new StringBuilder();
        for (String groupName : valueGroups) {
            buffer.append(groupName).append("/");
        }
        buffer.append(name);

        return buffer.toString();
    }
}
