/*
 * An OSGi component, created only when a configuration exists, that turns the configured "type"
 * property into a FormatterType and hands out a new Formatter on each getFormatter call.
 * getFormatter relies on the type set in activate and cleared in deactivate, so it belongs between
 * those two calls. XML formatters are given the injected XmlFastReader; JSON formatters need
 * nothing injected.
 */
package com.melrelia.valuebundle.formatter.factory.provider;

import com.melrelia.valuebundle.formatter.api.Formatter;
import com.melrelia.valuebundle.formatter.api.FormatterType;
import com.melrelia.valuebundle.formatter.factory.api.FormatterFactory;
import com.melrelia.valuebundle.formatter.factory.provider.json.JSONFormatter;
import com.melrelia.valuebundle.formatter.factory.provider.xml.XMLFormatter;
import com.melrelia.xmlfastreader.api.XmlFastReader;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(name = "com.melrelia.valuebundle.formatter.factory", configurationPolicy = ConfigurationPolicy.REQUIRE, immediate = true)
public class FormatterFactoryImpl implements FormatterFactory {

	private static final Logger logger = LoggerFactory.getLogger(FormatterFactoryImpl.class);
	private FormatterType formatterType;

	@Reference
	private XmlFastReader xmlFastReader;

	@Activate
	public void activate(Map<String, Object> properties) {
		logger.info("Created service; build formatter type factory: " + properties.get("type"));
		// The property must be a String naming a FormatterType constant exactly, for example
		// "JSON"; otherwise Enum.valueOf throws and activation fails.
		this.formatterType = FormatterType.valueOf((String) properties.get("type"));
	}

	@Deactivate
	public void deactivate(Map<String, Object> properties) {
		logger.info("Destroyed service " + properties.get("type"));
		this.formatterType = null;
	}

	/**
	 * The Common method to get Formatter for the ValueBundleCollection
	 */
	@Override
	public Formatter getFormatter() {

		if (formatterType.equals(FormatterType.XML)) {

			// A new formatter is built per call, and the XML one is wired to the reader injected
			// into this component.
			XMLFormatter xmlFormatter = new XMLFormatter();
			xmlFormatter.bindXmlFastReader(xmlFastReader);
			return xmlFormatter;

		} else if (formatterType.equals(FormatterType.JSON)) {

			return new JSONFormatter();

		}
		// Any FormatterType other than XML or JSON ends here and yields null, so callers must
		// check the result.
		logger.error("Not supported formatter type: " + formatterType);
		return null;
	}

	@Override
	public FormatterType getFormatterType() {
		return this.formatterType;

	}

}
