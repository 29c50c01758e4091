/*
 * Reads a structural XML document through SAX callbacks and builds both the value definitions and
 * their values from it, so no definitions have to be supplied beforehand. startElement creates a
 * definition bundle and a matching value bundle for each bundle element, pushes group names onto
 * two stacks and registers a definition for each value element. characters gathers element text,
 * and endElement pops groups, turns the gathered text into a typed value and stores each finished
 * bundle. The fields keep state between callbacks and are never reset, so getResult is meant to be
 * read after a parse ends.
 */
package com.melrelia.valuebundle.formatter.factory.provider.xml;

import com.melrelia.common.utils.SourceType;
import com.melrelia.valuebundle.core.VName;
import com.melrelia.valuebundle.core.ValueBundle;
import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.core.ValueDefinition;
import com.melrelia.valuebundle.core.ValueDefinitionBundle;
import com.melrelia.valuebundle.core.ValueException;
import com.melrelia.valuebundle.core.ValueTypeException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser for the full structural XML values.
 */
public class FullValuesSaxParser extends DefaultHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(FullValuesSaxParser.class);

    /**
     * Element names are compared with the qualified name exactly, so documents must use the
     * literal "core" prefix for these elements to be recognised.
     */
    private static final String     BUNDLES             = "core:bundles";
    private static final String     BUNDLE_GROUP        = "core:bundle-group";
    private static final String     BUNDLE              = "core:bundle";
    private static final String     VALUE_GROUP         = "core:value-group";
    private static final String     VALUE               = "core:value";
    private static final String     NAME_ATTRIB         = "name";
    private static final String     ARRAY_ATTRIB        = "array";
    private static final String     SOURCE_ATTRIB       = "source";
    private static final String     TYPE_ATTRIB         = "type";
    private static final String     PREFIX              = "core";

    /**
     * Both lists grow together at each bundle end tag, so the entry at index c in one list belongs
     * to the entry at index c in the other.
     */
    private List<ValueDefinitionBundle> valueDefinitionBundles;
    private List<ValueBundle> valueBundles;
    
    /**
     * Set by start tags and read by later callbacks, so value elements are expected inside a
     * bundle element, whose definition bundle they are added to.
     */
    private ValueDefinitionBundle currentValueDefinitionBundle;
    private ValueBundle         currentValueBundle;
    private ValueDefinition     currentValueDefinition;

    
    /**
     * Holds the attributes of the element being started, keyed by qualified name, and is cleared
     * at the end of startElement so attributes never carry over to the next element.
     */
    private Map<String, String>                attribMap;
    /**
     * Reset at each start tag and appended to by characters, so at a value end tag it holds the
     * text read since the last start tag.
     */
    private String                             currentValueString;
    /**
     * Stacks of open group names: value groups prefix value names and bundle groups prefix bundle
     * names, independently of each other.
     */
    private LinkedList<String>                 valueGroups;
    private LinkedList<String>                 bundleGroups;
    private ValueBundleCollection valueBundleCollection;

    public FullValuesSaxParser() {
        this.valueGroups = new LinkedList<String>();
        this.bundleGroups = new LinkedList<String>();

        this.attribMap = new HashMap<String, String>();
        this.valueDefinitionBundles = new ArrayList<ValueDefinitionBundle>();
        this.valueBundles = new ArrayList<ValueBundle>();
    }

    /**
     * Returns null unless a bundles root created the collection and at least one bundle element
     * closed; the loop is bounded by the definition list but reads the value list, which holds
     * because both gain one entry per closed bundle.
     */
    public ValueBundleCollection getResult() {
        if (valueBundleCollection == null || 
                valueDefinitionBundles.size() == 0 ||
                valueBundles.size() == 0) {
            return null;
        }
        for (int c = 0; c < valueDefinitionBundles.size(); c++) {
            valueBundleCollection.addValueBundle(valueBundles.get(c));
        }
        return valueBundleCollection;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        this.currentValueString = "";
        String name;
        for (int i = 0; i < attributes.getLength(); i++) {
            this.attribMap.put(attributes.getQName(i), attributes.getValue(i));
        }

        LOGGER.debug("element attributes processed, type:'" + qName + "'");
        // Elements without the prefix are skipped here, but their attributes are still cleared
        // below.
        if (qName.startsWith(PREFIX)) {
            // qName is the element type,
            // localName contains the name if specified (as part of namespace)
            LOGGER.debug("type is a " + qName);
            try {
                name = this.attribMap.get(NAME_ATTRIB);

                if (qName.equals(BUNDLES)) {
                    // The collection exists only once the root element is seen, which is what lets
                    // getResult tell a document without a root apart.
                    this.valueBundleCollection = new ValueBundleCollection();
                } else if (qName.equals(BUNDLE)) {
                    // The bundle name is qualified by the open bundle groups, for example groups
                    // ["net"] and name "main" give "net/main".
                    currentValueDefinitionBundle = new ValueDefinitionBundle(new VName(getName(bundleGroups, name)));
                    currentValueBundle = new ValueBundle(currentValueDefinitionBundle);
                } else if (qName.equals(BUNDLE_GROUP)) {
                    // Pushed here and popped by the matching end tag, like value groups.
                    bundleGroups.add(name);
                    LOGGER.debug("new bundle group:'" + bundleGroups.toString() + "'");
                } else if (qName.equals(VALUE_GROUP)) {
                    valueGroups.add(name);
                    LOGGER.debug("new group:'" + valueGroups.toString() + "'");
                } else if (qName.equals(VALUE)) {
                    VName valueDefinitionName = new VName(getName(valueGroups, name));
                    LOGGER.debug("new currentValue '" + valueDefinitionName + "'");
                    // The type attribute is passed unchanged and may be null; the array flag is
                    // true only for the exact string "true", so "TRUE" or a missing attribute give
                    // false.
                    currentValueDefinition = new ValueDefinition(valueDefinitionName, 
                            this.attribMap.get(TYPE_ATTRIB), 
                            "true".equals(this.attribMap.get(ARRAY_ATTRIB)));
                    String source = this.attribMap.get(SOURCE_ATTRIB);
                    // The source attribute is optional, and an empty value is treated like a
                    // missing one.
                    if(source != null && !source.isEmpty()){
                        currentValueDefinition.setSource(SourceType.valueOf(source));
                    }
                    // The definition is registered when the element opens; its value is set only
                    // when the element closes and all its text has arrived.
                    currentValueDefinitionBundle.addValueDefinition(currentValueDefinition);
                }
            } catch (ValueException ex) {
                LOGGER.error("ValueException: ", ex);
                throw new SAXException("ValueException: ", ex);
            } catch (ValueTypeException ex) {
                LOGGER.error("ValueTypeException: ", ex);
                throw new SAXException("ValueTypeException: ", ex);
            }

        }
        // else - just ignore the node
        this.attribMap.clear();
    }

    /**
     * Joins the open group names and the element name with "/", for example ["net", "http"] and
     * "port" give "net/http/port"; with no open groups the name stands alone, and a missing name
     * attribute is appended as "null".
     */
    private String getName(List<String> valueGroups, String name) {
        StringBuilder buffer = new StringBuilder();
        for (String groupName : valueGroups) {
            buffer.append(groupName).append("/");
        }
        buffer.append(name);

        return buffer.toString();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // A SAX parser may split one text node over several calls, so the chunks are joined.
        this.currentValueString += new String(ch, start, length);
        LOGGER.debug("characters are '{}'", this.currentValueString.trim());
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        LOGGER.debug("endElement: elementType:" + qName);
        // The root end tag needs no work, since the collection is filled in getResult.
        if (!qName.equals(BUNDLES)) {
            if (qName.equals(BUNDLE)) {
                // The bundle is stored only at its end tag, so a document cut off inside a bundle
                // leaves that bundle out.
                valueDefinitionBundles.add(currentValueDefinitionBundle);
                valueBundles.add(currentValueBundle);
            } else if (qName.equals(BUNDLE_GROUP)) {
                this.bundleGroups.removeLast();
            } else if (qName.equals(VALUE_GROUP)) {
                this.valueGroups.removeLast();
            } else if (qName.equals(VALUE)) {
                if (currentValueDefinition != null) {
                    // The gathered text is passed untrimmed; trimming happens only in the log
                    // message.
                    Serializable value = this.currentValueDefinition.getValue(this.currentValueString);
                    currentValueBundle.setValue(currentValueDefinition, value);
                } else {
                    // A missing definition is logged rather than thrown, so parsing continues.
                    LOGGER.error("currentValue is null");
                }
            }
        } 
        LOGGER.debug("###### END ####### current group:'" + this.valueGroups.toString() + "'");
    }
}
