/*
 * Reads the requested values in one SAX pass. The handler keeps the slash-joined qualified names
 * of the open elements and takes attribute values when an element opens. It collects text only for
 * elements whose path equals a requested one and stores that text when the element closes. Each
 * match is added to its path's map under the next index.
 */
package com.melrelia.xmlfastreader.provider;

import com.melrelia.xmlfastreader.api.XMLFastReaderException;
import com.melrelia.xmlfastreader.api.XmlFastReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.osgi.service.component.annotations.Component;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX based {@link XmlFastReader}; element names are matched by their qualified names.
 */
@Component(name = "com.melrelia.xmlfastreader")
public class XmlFastReaderImpl implements XmlFastReader {

	@Override
	public Map<String, Map<Integer, String>> getValuesFromSAX(String xml, String[] paths) throws XMLFastReaderException {
		Map<String, Map<Integer, String>> result = new HashMap<>();
		DefaultHandler handler = new DefaultHandler() {
			// Holds "/" plus each open element's qualified name; its length when an element opens
			// is the key of that element's text in texts.
			private final StringBuilder current = new StringBuilder();
			private final Map<Integer, StringBuilder> texts = new HashMap<>();

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				current.append('/').append(qName);
				String elementPath = current.substring(1);
				for (String path : paths) {
					if (path.equals(elementPath)) {
						// The key is the path length at this element; it is the length again at
						// the end tag, because the closing children have cut their names off by
						// then.
						texts.put(current.length(), new StringBuilder());
					} else if (path.startsWith(elementPath + "/@")) {
						String value = attributes.getValue(path.substring(elementPath.length() + 2));
						if (value != null) {
							add(path, value);
						}
					}
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				// Text goes to every element still collecting, so a matched element nested in
				// another matched one adds its text to both.
				for (StringBuilder text : texts.values()) {
					text.append(ch, start, length);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				StringBuilder text = texts.remove(current.length());
				if (text != null) {
					add(current.substring(1), text.toString());
				}
				// Cuts the slash and the name, e.g. "/a/bb" minus 3 characters gives "/a".
				current.setLength(current.length() - qName.length() - 1);
			}

			private void add(String path, String value) {
				Map<Integer, String> values = result.computeIfAbsent(path, key -> new TreeMap<>());
				// values.size() is the next free index, so a path's values are numbered 0..n-1 in
				// document order.
				values.put(values.size(), value);
			}
		};
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External general and parameter entities are turned off before the parser is made.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		} catch (ParserConfigurationException | SAXException | IOException ex) {
			throw new XMLFastReaderException("Cannot read the XML text", ex);
		}
		return result;
	}
}
