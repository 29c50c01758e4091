/*
 * Declarative Services component that implements FormatterService by passing each call to a
 * Formatter taken from the injected factory whose type matches the requested FormatterType. Every
 * public method first resolves the factory through getFormatterFactory, then asks it for a
 * formatter and forwards its arguments unchanged. When no factory matches, the error is logged and
 * the method returns null, or false for isTypified, rather than throwing.
 */
package com.melrelia.valuebundle.formatter.provider;

import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.core.ValueDefinitionBundle;
import com.melrelia.valuebundle.core.ValueException;
import com.melrelia.valuebundle.core.ValueTypeException;
import com.melrelia.valuebundle.formatter.api.Formatter;
import com.melrelia.valuebundle.formatter.api.FormatterService;
import com.melrelia.valuebundle.formatter.api.FormatterServiceException;
import com.melrelia.valuebundle.formatter.api.FormatterType;
import com.melrelia.valuebundle.formatter.factory.api.FormatterFactory;

import java.util.Collection;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(name = "com.melrelia.valuebundle.formatter")
public class FormatterServiceImpl implements FormatterService {

	private static final Logger logger = LoggerFactory.getLogger(FormatterServiceImpl.class);

	/**
	 * The framework fills this in. AT_LEAST_ONE keeps the component unsatisfied, and so never
	 * activated, until at least one factory service is registered.
	 */
	@Reference(name = "com.melrelia.valuebundle.formatter.factory", service = FormatterFactory.class, cardinality = ReferenceCardinality.AT_LEAST_ONE)
	private Collection<FormatterFactory> formatterFactories;

	@Activate
	public void activate() {
		logger.info("Created service");
	}

	@Deactivate
	public void deactivate() {
		logger.info("Destroyed service");
	}

	@Override
	public String getString(FormatterType formatterType, ValueBundleCollection valueBundleCollection, boolean forParametersFile)
			throws FormatterServiceException {
		FormatterFactory formatterFactory = getFormatterFactory(formatterType);
		if (formatterFactory != null) {
			// A formatter is requested from the factory on every call, and this class caches
			// nothing.
			Formatter formatter = formatterFactory.getFormatter();
			return formatter.getString(valueBundleCollection, forParametersFile);
		}

		// This is reached only when no factory matches, so callers must check for null.
		return null;
	}

	@Override
	public ValueBundleCollection getValueBundleCollection(FormatterType formatterType, String content) throws FormatterServiceException {

		FormatterFactory formatterFactory = getFormatterFactory(formatterType);
		if (formatterFactory != null) {
			Formatter formatter = formatterFactory.getFormatter();
			try {
				return formatter.getValueBundleCollection(content);
			}  catch (ValueException ex) {
	    		throw new FormatterServiceException("ValueException", ex);
			}  catch (ValueTypeException ex) {
	    		throw new FormatterServiceException("ValueTypeException", ex);
			}
		}

		return null;
	}

	@Override
	public ValueBundleCollection getValueBundleCollection(FormatterType formatterType, String content, Collection<ValueDefinitionBundle> valueDefinitionBundles)
			throws FormatterServiceException {
		FormatterFactory formatterFactory = getFormatterFactory(formatterType);
		if (formatterFactory != null) {
			Formatter formatter = formatterFactory.getFormatter();
			return formatter.getValueBundleCollection(content, valueDefinitionBundles);
		}

		return null;
	}

	@Override
	public boolean isTypified(FormatterType formatterType, String content) throws FormatterServiceException {
		FormatterFactory formatterFactory = getFormatterFactory(formatterType);
		if (formatterFactory != null) {
			Formatter formatter = formatterFactory.getFormatter();
			return formatter.isTypified(content);
		}

		// A missing factory gives false, which callers cannot tell apart from content that has no
		// typified placeholders.
		return false;
	}

	private FormatterFactory getFormatterFactory(FormatterType formatterType) {
		// Scans in collection order, and if two factories report the same type the first one found
		// wins. A null formatterType matches none, since equals(null) is false, and the log then
		// reads "No formatter factory found for null".
		for (FormatterFactory formatterFactory : formatterFactories) {
			if (formatterFactory.getFormatterType().equals(formatterType)) {
				return formatterFactory;
			}
		}

		logger.error("No formatter factory found for " + formatterType);

		return null;
	}
}
