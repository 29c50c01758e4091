/*
 * Turns XML text into value bundle collections and collections back into XML text, and checks
 * whether XML content carries type data. Parsing runs a SAX parser with external entities turned
 * off and lets one of two handlers build the collection. Writing first builds a tree of Node
 * objects that nests bundle and value names under shared group nodes. It then walks that tree
 * depth first, with each marshal call returning the next node to visit, and the walk empties the
 * tree as it writes. The type check uses the bound XML fast reader, which the OSGi container sets
 * and clears through the bind and unbind methods.
 */
package com.melrelia.valuebundle.formatter.factory.provider.xml;

import com.melrelia.valuebundle.core.VName;
import com.melrelia.valuebundle.core.ValueBundle;
import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.core.ValueDefinition;
import com.melrelia.valuebundle.core.ValueDefinitionBundle;
import com.melrelia.valuebundle.core.ValueRules;
import com.melrelia.valuebundle.formatter.api.Formatter;
import com.melrelia.valuebundle.formatter.api.FormatterServiceException;
import com.melrelia.valuebundle.formatter.api.FormatterType;
import com.melrelia.xmlfastreader.api.XMLFastReaderException;
import com.melrelia.xmlfastreader.api.XmlFastReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * OSGi implementation for formatter api interface to read the data from the
 * implemented type as xml, to transform it in a valueBundle object and
 * otherwise write the data as implemented formatter type to a string value.
 *
 * @see Formatter
 */
@Component(name = "com.melrelia.valuebundle.formatter.factory.xml")
public class XMLFormatter implements Formatter {

	/** The logger. */
	private static final Logger LOGGER = LoggerFactory.getLogger(XMLFormatter.class);

	/** The transient bundle name. */
	private static final String TRANSIENT_BUNDLE_NAME = "_";

	/**
	 * OSGi service setup.
	 */
	@Reference(name = "com.melrelia.xmlfastreader", service = XmlFastReader.class, cardinality = ReferenceCardinality.MANDATORY, bind = "bindXmlFastReader", unbind = "unbindXmlFastReader")
	public XmlFastReader xmlFastReader;

	/**
	 * If created;
	 *
	 * @param xmlFastReader
	 *            service
	 */
	public void bindXmlFastReader(XmlFastReader xmlFastReader) {
		this.xmlFastReader = xmlFastReader;
	}

	/**
	 * If removed;
	 *
	 * @param xmlFastReader
	 *            service
	 */
	public void unbindXmlFastReader(XmlFastReader xmlFastReader) {
		// The argument is ignored and the field is cleared unconditionally, so isTypified has no
		// reader until another one is bound.
		this.xmlFastReader = null;
	}

	/**
	 * If the service is activated,
	 *
	 */
	@Activate
	public void activate() {
		// Activation only logs; the only instance state is the bound reader, so nothing else needs
		// setting up.
		LOGGER.info("Created service; build formatter type factory: XML");
	}

	/**
	 * If the service is destroyed,
	 *
	 */
	@Deactivate
	public void deactivate() {
		LOGGER.info("Destroyed service XML");
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("resource")
	@Override
	public ValueBundleCollection getValueBundleCollection(String dataString) throws FormatterServiceException {
		// A new factory and handler are made on every call, so concurrent calls share no parser
		// state.
		SAXParserFactory factory = SAXParserFactory.newInstance();

		FullValuesSaxParser handler = new FullValuesSaxParser();
		try {
			// no resolution of external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Turns the text into an in-memory stream of UTF-8 bytes, which is the input form the
			// SAX parser takes here.
			InputStream in = IOUtils.toInputStream(dataString, "UTF-8");
			SAXParser parser = factory.newSAXParser();
			// The parser pushes element events into the handler, which assembles the collection
			// that is read back after parsing.
			parser.parse(in, handler);
		} catch (ParserConfigurationException ex) {
			throw new FormatterServiceException("ParserConfigurationException", ex);
		} catch (SAXException ex) {
			// Every SAXException is reported as malformed XML, including any that the handler
			// throws while building values.
			throw new FormatterServiceException("SAXException : xml not well formed", ex);
		} catch (IOException ex) {
			throw new FormatterServiceException("IOException", ex);
		}
		ValueBundleCollection valueBundleCollection = handler.getResult();
		// A null result from the handler becomes an exception, so callers never receive null from
		// this method.
		if (valueBundleCollection == null) {
			throw new FormatterServiceException("No value bundle collection found");
		}
		return valueBundleCollection;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getString(ValueBundleCollection valueBundleCollection, boolean simple)
			throws FormatterServiceException {
		// Null input is logged and gives null rather than an exception.
		if (valueBundleCollection == null) {
			LOGGER.error("map is null");
			return null;
		}

		// The whole collection is first turned into a tree and only afterwards written out, so
		// shared groups come out as one element.
		Node rootNode = new Node();
		Node node = rootNode;

		for (ValueDefinitionBundle valueDefinitionBundle : valueBundleCollection.getValueDefinitionBundles()) {
			VName bundleName = valueDefinitionBundle.getName();
			// Transient bundles are skipped entirely and never appear in the output.
			if (valueDefinitionBundle.isTransient()) {
				LOGGER.debug("bundle name starts with '" + TRANSIENT_BUNDLE_NAME
						+ "' or is every time transient; it will not save!");
				continue;
			}

			// Each group of the bundle name becomes a BUNDLE_GROUP node, reused if an earlier
			// bundle made it; two bundles with groups [a, b] and last parts X and Y give a single
			// a and b chain with two BUNDLE nodes under b.
			for (String group : bundleName.getGroups()) {
				if (node.hasChild(group)) {
					node = node.getChild(group);
				} else {
					node = node.buildChild(group, "BUNDLE_GROUP");
				}
			}
			// buildChild stores by name, so a second bundle with the same last part under the same
			// groups replaces the first node.
			node = node.buildChild(bundleName.getLastNamePart(), "BUNDLE");

			// Kept so that every value's group path starts again from its bundle, not from the
			// previous value.
			Node bundleNode = node;

			for (ValueDefinition valueDefinition : valueDefinitionBundle.getValueDefinitions()) {
				VName valueName = valueDefinition.getName();

				// Value groups are shared between values of the same bundle in the same way as
				// bundle groups.
				for (String group : valueName.getGroups()) {
					if (node.hasChild(group)) {
						node = node.getChild(group);
					} else {
						node = node.buildChild(group, "VALUE_GROUP");
					}
				}

				node = node.buildChild(valueName.getLastNamePart(), "VALUE");
				ValueBundle valueBundle = valueBundleCollection.getValueBundle(valueDefinitionBundle);
				Serializable value = valueBundle.getValue(valueDefinition);
				// The definition turns the stored value into text; this text becomes the element
				// content.
				String valueString = valueDefinition.getValueAsString(value);
				// Type name, array flag and source enum name are kept on the node for the
				// non-simple output.
				node.setData(valueDefinition.getType().getName(), valueDefinition.isArray(),
					valueDefinition.getSource().name(), valueString);

				ValueRules rules = valueDefinitionBundle.getValueRules(valueDefinition.getName());
				if (rules != null) {
					// The RULES node hangs under its VALUE node and carries the same name, so the
					// walk visits it right after the value.
					node = node.buildChild(valueName.getLastNamePart(), "RULES");
					node.setRules(rules.toString());
				}
				// Resetting to the bundle lets the next value start its group path from the
				// bundle.
				node = bundleNode;
			}

			// Resetting to the root lets the next bundle start its group path from the top.
			node = rootNode;
		}

		StringBuilder xmlBuilder = new StringBuilder();
		node = rootNode;
		// Writing starts at the root with no indentation; the tree is consumed as it goes, one node
		// visit after the other until the root closes the document.
		while (node != null) {
			// Depth is always passed as 0, so no tabs are written and the XML comes out on a
			// single line.
			node = node.marshal(xmlBuilder, simple, 0);
		}

		return xmlBuilder.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("resource")
	@Override
	public ValueBundleCollection getValueBundleCollection(String dataString,
			Collection<ValueDefinitionBundle> valueDefinitionBundles) throws FormatterServiceException {
		SAXParserFactory factory = SAXParserFactory.newInstance();

		// The parsing steps match the one-argument overload; only the handler differs, and it
		// receives the definition bundles to build against.
		SimpleValuesSaxParser handler = new SimpleValuesSaxParser(valueDefinitionBundles);
		try {
			// no resolution of external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			InputStream in = IOUtils.toInputStream(dataString, "UTF-8");
			SAXParser parser = factory.newSAXParser();
			parser.parse(in, handler);
		} catch (ParserConfigurationException ex) {
			throw new FormatterServiceException("ParserConfigurationException", ex);
		} catch (SAXException ex) {
			throw new FormatterServiceException("SAXException : xml not well formed", ex);
		} catch (IOException ex) {
			throw new FormatterServiceException("IOException", ex);
		}
		ValueBundleCollection valueBundleCollection = handler.getResult();
		if (valueBundleCollection == null) {
			throw new FormatterServiceException("No value bundle collection found");
		}
		return valueBundleCollection;
	}

	/**
	 * Escapes the XML special characters of a text for use in element content
	 * or attribute values.
	 *
	 * @param text
	 *            the text
	 * @return the escaped text
	 */
	private static String escapeXml(String text) {
		// Null passes through, and at the call sites it is concatenated, so a null value appears
		// as the text null in the output.
		if (text == null) {
			return null;
		}
		// Example: a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;; covering all five characters lets
		// one method serve element text and double-quoted attributes.
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&':
					escaped.append("&amp;");
					break;
				case '<':
					escaped.append("&lt;");
					break;
				case '>':
					escaped.append("&gt;");
					break;
				case '"':
					escaped.append("&quot;");
					break;
				case '\'':
					escaped.append("&apos;");
					break;
				default:
					escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Inline Class Node.
	 */
	private static class Node {
		private String name;
		/**
		 * Children are keyed by name in a HashMap, so siblings are written in the map's iteration
		 * order, not in insertion order.
		 */
		private Map<String, Node> childMap = new HashMap<String, XMLFormatter.Node>();
		private Node parentNode;
		/**
		 * True until the opening tag is written; containers are visited once per child plus once
		 * more to close, and this flag keeps the opening tag from repeating.
		 */
		private boolean fresh = true;
		private String valueType;
		private boolean valueIsArray;
		private String valueString;
		private String rules;

		/**
		 * Selects what marshal writes; an unknown type writes nothing and returns null, which ends
		 * the walk.
		 */
		private String type;
		private String source;

		public Node() {
			this(null, null, "ROOT");
		}

		public Node(Node fatherNode, String name, String type) {
			this.parentNode = fatherNode;
			this.name = name;
			this.type = type;
		}

		public void setData(String valueType, boolean valueIsArray, String source, String valueString) {
			this.valueType = valueType;
			this.valueIsArray = valueIsArray;
			this.source = source;
			this.valueString = valueString;
		}

		public boolean hasChild(String group) {
			return childMap.containsKey(group);
		}

		public Node getChild(String group) {
			return childMap.get(group);
		}

		/**
		 * Replaces any existing child of the same name.
		 */
		public Node buildChild(String name, String type) {
			Node childNode = new Node(this, name, type);
			childMap.put(name, childNode);
			return childNode;
		}

		/**
		 * Takes out whichever child comes first in iteration order, so each child is visited once
		 * and the map is empty after the walk; returns null when no child is left.
		 */
		private Node removeChild() {
			if (childMap.keySet().isEmpty()) {
				return null;
			}
			String firstName = childMap.keySet().iterator().next();
			return childMap.remove(firstName);

		}

		public void setRules(String rules) {
			this.rules = rules;
		}

		/**
		 * One step of the depth-first writing: a container writes its opening tag once and returns
		 * one removed child to visit next, and the child returns its parent when done. The parent
		 * then gives the next child or, once it has none left, closes its tag and returns its own
		 * parent. The root returns null when the document is closed. The tree is used up afterwards.
		 */
		public Node marshal(StringBuilder xmlBuilder, boolean simple, int tabs) {
			Node nextNode = null;
			for (int c = 0; c < tabs; c++) {
				xmlBuilder.append("\t");
			}

			// Container types open on the first visit, hand out one child per visit, then close
			// and return their parent.
			switch (type) {
				case "ROOT":
					if (fresh) {
						xmlBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
						xmlBuilder.append(
							"<core:bundles xmlns:core=\"urn:core.value.causetree\" schemaLocation=\"urn:core.value.causetree core-data-1.0.0.xsd\">");
						fresh = false;
					}
					// The root ends the walk: once no child is left it closes the document.
					nextNode = removeChild();
					if (nextNode == null) {
						xmlBuilder.append("</core:bundles>");
						return null;
					}
					break;
				case "BUNDLE_GROUP":
					if (fresh) {
						xmlBuilder.append("<core:bundle-group name=\"" + escapeXml(name) + "\">");
						fresh = false;
					}
					nextNode = removeChild();
					if (nextNode == null) {
						xmlBuilder.append("</core:bundle-group>");
						nextNode = parentNode;
					}
					break;
				case "BUNDLE":
					if (fresh) {
						xmlBuilder.append("<core:bundle name=\"" + escapeXml(name) + "\">");
						fresh = false;
					}
					nextNode = removeChild();
					if (nextNode == null) {
						xmlBuilder.append("</core:bundle>");
						nextNode = parentNode;
					}
					break;
				case "VALUE_GROUP":
					if (fresh) {
						xmlBuilder.append("<core:value-group name=\"" + escapeXml(name) + "\">");
						fresh = false;
					}
					nextNode = removeChild();
					if (nextNode == null) {
						xmlBuilder.append("</core:value-group>");
						nextNode = parentNode;
					}
					break;
				case "VALUE":
					// A value is written whole on its first visit; its rules child follows it as a
					// sibling element, then control returns to the parent.
					if (fresh) {
					xmlBuilder.append("<core:value name=\"" + escapeXml(name) + "\"");
					// Simple output leaves out type, array and source, so isTypified reports such
					// XML as untyped.
					if (!simple) {
						xmlBuilder.append(" type=\"" + escapeXml(valueType) + "\"");
						if (valueIsArray) {
							xmlBuilder.append(" array=\"true\"");
						} else {
							xmlBuilder.append(" array=\"false\"");
						}

						// The source attribute is written only when it is present and not empty.
						if(source!=null&&!source.isEmpty()){
							xmlBuilder.append(" source=\"" + escapeXml(source) + "\"");
						}
					}
					xmlBuilder.append(">" + escapeXml(valueString) + "</core:value>");
					fresh = false;
					}
					// Trace for a value with rules: the first visit writes the value and returns
					// the RULES child, RULES returns the value, and the second visit finds no
					// child and returns the bundle or group.
					nextNode = removeChild();
					if (nextNode == null) {
						nextNode = parentNode;
					}
					break;
				case "RULES":
					// RULES has no fresh check: it is written whole on its only visit, since its
					// parent removes it before handing it out.
					xmlBuilder.append("<core:rules name=\"" + escapeXml(name) + "\">");
					xmlBuilder.append(escapeXml(rules));
					xmlBuilder.append("</core:rules>");
					nextNode = parentNode;
					break;
				default:
					// none
			}
			tabs--;
			return nextNode;
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isTypified(String content) throws FormatterServiceException {
		// Null content raises NullPointerException rather than FormatterServiceException.
		if (content == null) {
			throw new NullPointerException("Content is null");
		}
		// The three paths only match values that sit directly inside a bundle element.
		String[] elements = { "core:bundles/core:bundle/core:value/@type", "core:bundles/core:bundle/core:value/@array",
				"core:bundles/core:bundle/core:value/@name" };
		Map<String, Map<Integer, String>> result = null;
		try {
			result = xmlFastReader.getValuesFromSAX(content, elements);
		} catch (XMLFastReaderException ex) {
			throw new FormatterServiceException("XMLFastReaderException", ex);
		}
		if (result == null) {
			throw new NullPointerException("Result is null");
		}
		Map<Integer, String> types = result.get("core:bundles/core:bundle/core:value/@type");
		Map<Integer, String> arrays = result.get("core:bundles/core:bundle/core:value/@array");
		Map<Integer, String> names = result.get("core:bundles/core:bundle/core:value/@name");

		// XML without any value name attribute is treated as an error, not as untyped.
		if (names == null) {
			throw new NullPointerException("No 'name' attribute found!");
		}
		// With no type or array attributes the content counts as untyped, as produced by the
		// simple output.
		if (types == null || arrays == null) {
			return false;
		}
		LOGGER.debug("name count:" + names.size() + ", type count:" + types.size() + ", array count:" + arrays.size());
		// Only the counts are compared: 4 names, 4 types and 4 arrays give true, while 4 names and
		// 3 types give false, whichever value lacks the type.
		if (names.size() != types.size() || names.size() != arrays.size()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FormatterType getFormatterType() {
		return FormatterType.XML;
	}

}
