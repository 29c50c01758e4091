/*
 * Converts a ValueBundleCollection to and from a compact JSON form: a top-level array of bundle
 * objects, each with its name under "n" and an array of value objects under "b". Writing runs
 * getString, then buildValueBundleJsonArray, then buildValueDefinitionJsonObjects, and skips
 * transient bundles. Reading runs getValueBundleCollection, JSONValue.parse, buildValueBundleMap,
 * then buildValueDefinitions. Metadata (array flag, type name, rules, source) is written only when
 * notTypified is false. It is read only when no known definition bundles are passed; otherwise the
 * caller's definitions decide the types, and the JSON supplies names and values. No state is kept
 * between calls.
 */
package com.melrelia.valuebundle.formatter.factory.provider.json;

import com.melrelia.common.json.JSONArray;
import com.melrelia.common.json.JSONObject;
import com.melrelia.common.json.JSONValue;
import com.melrelia.common.json.LexicalException;
import com.melrelia.common.utils.SourceType;
import com.melrelia.valuebundle.core.VName;
import com.melrelia.valuebundle.core.ValueBundle;
import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.core.ValueDefinition;
import com.melrelia.valuebundle.core.ValueDefinitionBundle;
import com.melrelia.valuebundle.core.ValueException;
import com.melrelia.valuebundle.core.ValueRules;
import com.melrelia.valuebundle.core.ValueTypeException;
import com.melrelia.valuebundle.formatter.api.Formatter;
import com.melrelia.valuebundle.formatter.api.FormatterServiceException;
import com.melrelia.valuebundle.formatter.api.FormatterType;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(name = "com.melrelia.valuebundle.formatter.factory.json")

public class JSONFormatter implements Formatter {

	private static final Logger LOGGER = LoggerFactory.getLogger(JSONFormatter.class);

	/**
	 * Single-letter keys shared by the writer and the reader; changing one means JSON already
	 * produced with the old key can no longer be read by this class.
	 */
	private static final String SHORT_FORM_FOR_NAME = "n";
	private static final String SHORT_FORM_FOR_TYPE = "t";
	private static final String SHORT_FORM_FOR_BUNDLE = "b";
	private static final String SHORT_FORM_FOR_VALUE = "v";
	private static final String SHORT_FORM_FOR_ARRAY = "a";
	private static final String SHORT_FORM_FOR_SOURCE = "s";
	private static final String SHORT_FORM_FOR_RULES = "r";

	/**
	 * Appears only in the log message for skipped bundles; the skip itself depends on isTransient.
	 */
	private static final String TRANSIENT_BUNDLE_NAME = "_";

	@Activate
	public void activate() {
		LOGGER.info("Created service; build formatter type factory: JSON");
	}

	@Deactivate
	public void deactivate() {
		LOGGER.info("Destroyed service JSON");
	}

	public ValueBundleCollection getValueBundleCollection(String content)
			throws ValueException, ValueTypeException, FormatterServiceException {
		// With no known definitions, the type metadata inside the JSON is used to build fresh
		// definitions.
		return getValueBundleCollection(content, null);
	}

	public ValueBundleCollection getValueBundleCollection(String content,
			Collection<ValueDefinitionBundle> valueDefinitionBundles) throws FormatterServiceException {

		// Null or empty content is logged and yields null rather than an exception.
		if (content == null || content.equals("")) {
			LOGGER.error("string is null");
			return null;
		} else {
			try {
				// The top level must be a JSON array; any other parsed type makes this cast throw
				// ClassCastException, which the catches below do not wrap.
				JSONArray bundleMapJsonArray = (JSONArray) JSONValue.parse(content);

				return buildValueBundleMap(bundleMapJsonArray, valueDefinitionBundles);

			} catch (ValueException ex) {

				// Each checked failure is wrapped in FormatterServiceException, so callers handle
				// a single exception type; the message names the original category.
				throw new FormatterServiceException("ValueException", ex);

			} catch (ValueTypeException ex) {

				throw new FormatterServiceException("ValueTypeException", ex);

			} catch (LexicalException ex) {

				throw new FormatterServiceException("LexicalException by parsing json valueDefinition bundle array", ex);

			} catch (IOException ex) {

				throw new FormatterServiceException("IOException by parsing json valueDefinition bundle array", ex);
			}

		}
	}

	public String getString(ValueBundleCollection valueBundleCollection, boolean notTypified)
			throws FormatterServiceException {
		// A null collection is logged and yields null instead of throwing.
		if (valueBundleCollection == null) {
			LOGGER.error("map is null");
			return null;
		} else {

			// notTypified becomes the raw flag downstream: when true, only names and values are
			// written.
			return buildValueBundleJsonArray(valueBundleCollection, notTypified).toString();

		}
	}

	/**
	 * Not used for JSON; always returns false.
	 */
	public boolean isTypified(String content) throws FormatterServiceException {
		return false;
	}

	public FormatterType getFormatterType() {
		return FormatterType.JSON;
	}

	private JSONArray buildValueBundleJsonArray(ValueBundleCollection valueBundleCollection, boolean notTypified) {

		JSONArray bundleMapJsonArray = new JSONArray();

		// Bundles are emitted in the order getValueDefinitionBundles yields them, each paired with
		// its value bundle looked up from the collection.
		for (ValueDefinitionBundle valueDefinitionBundle : valueBundleCollection.getValueDefinitionBundles()) {

			VName bundleName = valueDefinitionBundle.getName();

			ValueBundle valueBundle = valueBundleCollection.getValueBundle(valueDefinitionBundle);

			// Transient bundles are left out completely, so reading the output back never
			// recreates them.
			if (valueDefinitionBundle.isTransient()) {
				LOGGER.debug("Bundle '" + bundleName + "' name starts with '" + TRANSIENT_BUNDLE_NAME
						+ "' or is every time transient; it will not transmitted!");
				continue;
			}

			JSONArray valueDefinitionMapJsonArray = new JSONArray();

			JSONObject bundleJsonObject = new JSONObject();
			// For a bundle "cfg" with one non-array value "port", typified output looks like
			// [{"n":"cfg","b":[{"n":"port","a":false,"t":type name,"v":value text}]}], with keys
			// in whatever order JSONObject keeps them.
			bundleJsonObject.put(SHORT_FORM_FOR_NAME, bundleName.getNameAsString());

			buildValueDefinitionJsonObjects(valueDefinitionBundle, valueBundle, valueDefinitionMapJsonArray,
					notTypified);

			bundleJsonObject.put(SHORT_FORM_FOR_BUNDLE, valueDefinitionMapJsonArray);

			bundleMapJsonArray.add(bundleJsonObject);
		}

		return bundleMapJsonArray;

	}

	private void buildValueDefinitionJsonObjects(ValueDefinitionBundle valueDefinitionBundle, ValueBundle valueBundle,
			JSONArray valueDefinitionMapJsonArray, boolean raw) {
		// Builds one JSON object per value definition, in the bundle's definition order, and
		// appends each object to the array passed in.
		for (ValueDefinition valueDefinition : valueDefinitionBundle.getValueDefinitions()) {
			VName name = valueDefinition.getName();

			String type = valueDefinition.getType().getName();

			Serializable value = valueBundle.getValue(valueDefinition);

			// The value is always written as text, numbers and booleans included; the reader turns
			// it back through the definition's getValue.
			String valueString = valueDefinition.getValueAsString(value);

			JSONObject valueDefinitionJsonObject = new JSONObject();
			valueDefinitionJsonObject.put(SHORT_FORM_FOR_NAME, name.getNameAsString());

			// Raw output carries no "a", "t", "r" or "s" keys, so reading it back as intended
			// needs the matching definition bundles, because without them the reader takes type
			// and array flag from those keys.
			if (!raw) {

				if (valueDefinition.isArray()) {
					valueDefinitionJsonObject.put(SHORT_FORM_FOR_ARRAY, true);
				} else {
					valueDefinitionJsonObject.put(SHORT_FORM_FOR_ARRAY, false);
				}

				valueDefinitionJsonObject.put(SHORT_FORM_FOR_TYPE, type);

				ValueRules valueRules = valueDefinitionBundle.getValueRules(name);
				// Rules are written only when present and their text is non-empty; the reader
				// splits this text on commas.
				if (valueRules != null) {
					String rule = valueRules.toString();
					if (!rule.isEmpty()) {
						valueDefinitionJsonObject.put(SHORT_FORM_FOR_RULES, rule);
					}
				}
				SourceType source = valueDefinition.getSource();
				if (source != null) {
					// Stored by enum constant name so the reader can restore it with
					// SourceType.valueOf.
					valueDefinitionJsonObject.put(SHORT_FORM_FOR_SOURCE, source.name());
				}
			}

			// The value key is written in both modes.
			valueDefinitionJsonObject.put(SHORT_FORM_FOR_VALUE, valueString);

			valueDefinitionMapJsonArray.add(valueDefinitionJsonObject);
		}
	}

	/**
	 * Builds one ValueBundle per bundle object; each element must be a JSONObject with a string
	 * "n" and an array "b", or the casts throw ClassCastException.
	 */
	private ValueBundleCollection buildValueBundleMap(JSONArray bundleMapJsonArray,
			Collection<ValueDefinitionBundle> valueDefinitionBundles) throws ValueException, ValueTypeException {

		ValueBundleCollection valueBundleCollection = new ValueBundleCollection();

		for (Iterator<Object> bundleMapJsonArrayIter = bundleMapJsonArray.iterator(); bundleMapJsonArrayIter.hasNext();) {

			JSONObject bundleJsonObject = (JSONObject) bundleMapJsonArrayIter.next();
			String bundleNameString = (String) bundleJsonObject.get(SHORT_FORM_FOR_NAME);

			JSONArray mapJsonArray = (JSONArray) bundleJsonObject.get(SHORT_FORM_FOR_BUNDLE);

			VName valueDefinitionBundleName;
			try {
				// A bundle name that VName rejects is logged and only that bundle is skipped; the
				// remaining bundles are still read.
				valueDefinitionBundleName = new VName(bundleNameString);
			} catch (ValueException ex) {
				LOGGER.error("ValueException:", ex);
				continue;
			}

			ValueDefinitionBundle valueDefinitionBundle = null;
			ValueBundle valueBundle = null;
			boolean raw = false;

			// When known definitions are given, the input is read as raw, so type data in the JSON
			// is ignored; a bundle name not among them is refused.
			if (valueDefinitionBundles != null) {
				valueDefinitionBundle = getValueDefinitionBundle(valueDefinitionBundleName, valueDefinitionBundles);
				if (valueDefinitionBundle == null) {
					throw new ValueException("Bundle '" + valueDefinitionBundleName + "' is not part of the definitions bundles!");
				}
				raw = true;
			} else {
				valueDefinitionBundle = new ValueDefinitionBundle(valueDefinitionBundleName);
			}
			// A new ValueBundle holds this bundle's values, whichever way its definitions were
			// obtained.
			valueBundle = new ValueBundle(valueDefinitionBundle);

			buildValueDefinitions(mapJsonArray, valueDefinitionBundle, valueBundle, raw);

			valueBundleCollection.addValueBundle(valueBundle);

		}
		return valueBundleCollection;

	}

	/**
	 * Reads each value object into a definition and a value, refusing nothing in raw mode except
	 * names the known bundle lacks.
	 */
	private void buildValueDefinitions(JSONArray mapJsonArray, ValueDefinitionBundle valueDefinitionBundle,
			ValueBundle valueBundle, boolean raw) throws ValueException, ValueTypeException {
		// Collects rule parts per value name across the whole loop, so later entries add to those
		// from earlier ones.
		Map<VName, String[]> valueRulesStringMap = new HashMap<>();

		for (Iterator<Object> mapJsonArrayIter = mapJsonArray.iterator(); mapJsonArrayIter.hasNext();) {
			JSONObject valueDefinitionJsonObject = (JSONObject) mapJsonArrayIter.next();

			String valueDefinitionNameString = (String) valueDefinitionJsonObject.get(SHORT_FORM_FOR_NAME);
			// Unlike an invalid bundle name, an invalid value name throws ValueException here and
			// aborts the whole read.
			VName name = new VName(valueDefinitionNameString);

			String valueString = (String) valueDefinitionJsonObject.get(SHORT_FORM_FOR_VALUE);

			ValueDefinition valueDefinition = null;

			if (raw) {

				// In raw form the definition comes from the known bundle; like the XML reader, a name
				// the bundle lacks is logged and left out.
				valueDefinition = valueDefinitionBundle.getValueDefinition(name);
				if (valueDefinition == null) {
					LOGGER.error("Value '" + name + "' is not part of bundle '" + valueDefinitionBundle.getName() + "'!");
					continue;
				}
			} else {
				String type = (String) valueDefinitionJsonObject.get(SHORT_FORM_FOR_TYPE);
				Boolean isArray = (Boolean) valueDefinitionJsonObject.get(SHORT_FORM_FOR_ARRAY);

				String rules = (String) valueDefinitionJsonObject.get(SHORT_FORM_FOR_RULES);

				if (rules != null && !rules.isEmpty()) {
					// The rules text is split on commas, so "a,b" is stored as {"a", "b"} under
					// this value's name.
					valueRulesStringMap.put(name, rules.split(","));
				}
				// type and isArray are null when their keys are absent, and are passed to
				// ValueDefinition as they are.
				valueDefinition = new ValueDefinition(name, type, isArray);

				String source = (String) valueDefinitionJsonObject.get(SHORT_FORM_FOR_SOURCE);
				if (source != null && !source.isEmpty()) {
					// SourceType.valueOf throws IllegalArgumentException for a name that is not a
					// constant.
					valueDefinition.setSource(SourceType.valueOf(source));
				}

			}
			// A missing or empty value leaves the value unset rather than storing an empty string.
			if (valueString != null && !valueString.isEmpty()) {
				// getValue parses the text by the definition's type, whether that definition came
				// from the JSON or from the caller.
				Serializable value = valueDefinition.getValue(valueString);

				LOGGER.debug("set json value :" + value);

				valueBundle.setValue(valueDefinition, value);
			}

			// In raw form the definitions are the caller's own and stay as they were.
			if (!raw) {
				valueDefinitionBundle.addValueDefinition(valueDefinition);

				// Set on every pass with the same growing map, so after each call the bundle has
				// the rules of all values read so far.
				valueDefinitionBundle.setValueRulesStringMap(valueRulesStringMap);
			}

		}
	}

	/**
	 * Linear search by VName equality: the first match wins, and null means the caller's
	 * definitions do not contain the name.
	 */
	private ValueDefinitionBundle getValueDefinitionBundle(VName vName,
			Collection<ValueDefinitionBundle> valueDefinitionBundles) {
		for (ValueDefinitionBundle valueDefinitionBundle : valueDefinitionBundles) {
			if (valueDefinitionBundle.getName().equals(vName)) {
				return valueDefinitionBundle;
			}
		}
		return null;
	}

}
