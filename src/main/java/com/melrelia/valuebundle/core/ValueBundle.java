package com.melrelia.valuebundle.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.melrelia.common.utils.SourceType;

/**
 * Stores a collection of {@link Serializable} values, defined by a {@link ValueDefinitionBundle}.<br>
 * null-values are allowed.
 */
public class ValueBundle {

	/**
	 * The logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ValueBundle.class);


	public static final String TRANSIENT_BUNDLE_NAME = "_tmp";
	public static final String SYSTEM_BUNDLE_NAME = "_sys";
	public static final String DYNAMIC_BUNDLE_NAME = "_dyn";

	public static final String DESCRIPTION = "_description";
	public static final String ALLOWED = "_allowed";
	public static final String TRANSIENT = "_transient";
	public static final String VERSION = "_version";

	/**
	 * The <code>valueDefinitionBundle</code> object that has all definitions eg. type, rules of values.
	 */
	private ValueDefinitionBundle valueDefinitionBundle;

	/**
	 * The <code>map</code> with the {@link VName} keys and the {@link Serializable} values of this value bundle.
	 */
	private Map<VName, Serializable> map;

	/**
	 * Constructs a new value bundle with the provided value definition bundle.
	 *
	 * @param valueDefinitionBundle the {@link ValueDefinitionBundle} for the values
	 * @throws NullPointerException if <code>valueDefinitionBundle</code> is <code>null</code>
	 */
	public ValueBundle(final ValueDefinitionBundle valueDefinitionBundle) {
		if (valueDefinitionBundle == null) {
			throw new NullPointerException("valueDefinitionBundle is null");
		}
		this.valueDefinitionBundle = valueDefinitionBundle;
		// ConcurrentHashMap rejects null keys and values, which is why addEntry replaces a null
		// value.
		map = new ConcurrentHashMap<VName, Serializable>();
	}

	/**
	 * Constructs a new value bundle with the provided value definition bundle and value map.
	 *
	 * @param valueDefinitionBundle  the {@link ValueDefinitionBundle} for the values
	 * @param valueMap               the value-map of the values to map
	 * @throws NullPointerException if <code>valueDefinitionBundle</code> or <code>valueMap</code> is <code>null</code>
	 */
	public ValueBundle(final ValueDefinitionBundle valueDefinitionBundle, final Map<VName, Serializable> valueMap) {
		if (valueDefinitionBundle == null) {
			throw new NullPointerException("valueDefinitionBundle is null");
		}
		if (valueMap == null) {
			throw new NullPointerException("valueMap is null");
		}
		this.valueDefinitionBundle = valueDefinitionBundle;
		// The given map is copied, so later changes to valueMap do not affect this bundle.
		map = copyMap(valueMap);
	}

	/**
	 * Returns the {@link ValueDefinitionBundle} of this value bundle.
	 *
	 * @return the {@link ValueDefinitionBundle} for this bundle
	 */
	public ValueDefinitionBundle getValueDefinitionBundle() {
		return valueDefinitionBundle;
	}

	/**
	 * Returns the value for the provided value name. <code>null</code> if no value is stored.
	 *
	 * @param name the name of the requested value
	 * @return the raw value object for the name
	 */
	public Serializable getValue(final VName name) {
		return map.get(name);
	}

	/**
	 * Returns the value for the provided value definition.<br>
	 * <code>null</code> if no value is stored.
	 *
	 * @param valueDefinition the value definition to provide the value for
	 * @return the raw value object for the provided value definition
	 */
	public Serializable getValue(final ValueDefinition valueDefinition) {
		if (valueDefinition == null) {
			LOGGER.error("value definition is null at 'getValue' method");
			return null;
		}

		return map.get(valueDefinition.getName());
	}

	/**
	 * Sets the provided value to the value bundle for the provided value definition.<br>
	 *
	 * @param valueDefinition to provide the value for
	 * @param value           the value object
	 * @return the previous raw value object, or <code>null</code> if there was no value for the name
	 */
	public Serializable setValue(final ValueDefinition valueDefinition, final Serializable value) {
		if (valueDefinition == null) {
			LOGGER.error("value definition is null at 'setValue' method");
			return null;
		}
		if (value == null) {
			LOGGER.warn("value is null at 'setValue' method for definition: " + valueDefinition);
		}
		// test casting
		try {
			// The value must pass the definition's type check before it is stored. On failure the
			// method returns null, the same as "no previous value", so the return value alone
			// cannot signal failure.
			valueDefinition.checkCasting(value);
		} catch (final ValueException ex) {
			LOGGER.error("ValueException by check casting: " + ex.getMessage());
			return null;
		} catch (final ValueTypeException ex) {
			LOGGER.error("ValueTypeException by check casting: " + ex.getMessage());
			return null;
		}

		return addEntry(valueDefinition, value);
	}

	/**
	 * Sets the provided value to the value bundle for the provided value name.
	 *
	 * @param name  the name of the value to set
	 * @param value the value object
	 * @return the previous raw value object, or <code>null</code> if there was no value for the name or the name has no value definition
	 */
	public Serializable setValue(final VName name, final Serializable value) throws ValueException {

		ValueDefinition valueDefinition = null;
		// Names without a definition are ignored and nothing is stored.
		if (valueDefinitionBundle.hasValueDefinition(name)) {
			valueDefinition = valueDefinitionBundle.getValueDefinition(name);
			return setValue(valueDefinition, value);
		}

		return null;
	}

	/**
	 * Returns the raw map of values.
	 * This map isn't a copy. So use it only, if there will be no change in it (e.g. for check)!
	 *
	 * @return the map with the value names and values
	 */
	Map<VName, Serializable> getValueMap() {
		// This is the live map, so any change here bypasses the type check and the null
		// replacement.
		return map;
	}

	/**
	 * Removes the value for the provided value definition.
	 *
	 * @param valueDefinition the definition to remove the value for
	 * @return the existing value, or <code>null</code> if the value definition had no value
	 */
	public Serializable deleteValue(final ValueDefinition valueDefinition) {
		return removeEntry(valueDefinition);
	}

	/**
	 * Returns the appropriate value definition of the value bundle for the given name.
	 *
	 * @param name the name of the value definition which should get
	 * @return the {@link ValueDefinition}
	 */
	ValueDefinition getValueDefinition(final VName name) {
		return valueDefinitionBundle.getValueDefinition(name);
	}

	/**
	 * Checks each requested value of the value bundle.<br>
	 * If the requested had <code>null</code>-value, the method return <code>true</code>. Else return <code>false</code>.
	 *
	 * @return <code>true</code> if a requested value has <code>null</code>-value
	 */
	public boolean isRequestedValueMissing() {
		ValueDefinition valueDefinition = null;
		for (final VName requiredName : valueDefinitionBundle.getRequiredValueNames()) {
			valueDefinition = valueDefinitionBundle.getValueDefinition(requiredName);
			// A stored null is kept as "", so only definitions with no entry at all count as
			// missing.
			if (getValue(valueDefinition) == null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compare this object with the provided object.
	 *
	 * @param object the other object
	 * @return <code>true</code> if the object is meant, otherwise <code>false</code>
	 */
	@Override
	public boolean equals(final Object object) {
		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}
		if (getClass() != object.getClass()) {
			return false;
		}

		// Equality compares the rendered text, so it depends on the values (cut to 100
		// characters), the rules and the map's iteration order.
		if (toString().equals(((ValueBundle) object).toString())) {
			return true;
		}

		return false;
	}

	/**
	 * Provides a string representation of this object.
	 *
	 * @return string representation
	 */
	@Override
	public String toString() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("\"n\":\"" + getName() + "\",");
		buffer.append("\"b\":[");
		Iterator<Entry<VName, Serializable>> iter = null;
		Entry<VName, Serializable> entry;
		// With no stored values, the definitions are listed instead, without values.
		if (map.size() > 0) {
			int c = 0;
			final int last = map.size() - 1;
			iter = map.entrySet().iterator();
			VName name;
			Serializable value;
			String valueString;


			while (iter.hasNext()) {
				entry = iter.next();
				name = entry.getKey();
				buffer.append("{\"n\":\"" + name + "\"");

				value = entry.getValue();

				valueString = getValueString(buffer, value);


				if (valueString != null) {
					buffer.append(",\"v\":\"" + valueString + "\"");
				}

				if (valueDefinitionBundle != null) {
					valueDefinitionToString(buffer, name);
				}


				buffer.append("}");

				// This writes a comma between entries but none after the last. For example, with 3
				// entries commas follow indices 0 and 1.
				if ((c >= 0) && (c < last)) {
					buffer.append(",");
				}
				c++;

			}
		} else {
			final Set<VName> valueDefinitionNames = valueDefinitionBundle.getValueDefinitionNames();
			int c = 0;
			final int last = valueDefinitionNames.size() - 1;
			for (VName name : valueDefinitionNames) {
				buffer.append("{\"n\":\"" + name + "\"");

				valueDefinitionToString(buffer, name);

				buffer.append("}");

				if ((c >= 0) && (c < last)) {
					buffer.append(",");
				}
				c++;

			}

		}
		buffer.append("]");


		return buffer.toString();
	}

	private String getValueString(StringBuffer buffer, Serializable value) {
		String valueString = null;

		if (value != null) {
			try {
				valueString = ValueType.getValueAsString(value);
				if (!valueString.isEmpty()) {
					if (valueString.length() > 100) {
						// Long values are cut to 99 characters plus "...". For example, a
						// 150-character value is written as 102 characters.
						valueString = valueString.substring(0, 99) + "...";
					}
				} else {
					// Empty strings, including nulls stored as "", leave out the "v" key.
					valueString = null;
				}
			} catch (final ValueTypeException ex) {
				// values that cannot be converted are left out
			}
		}
		return valueString;
	}

	private void valueDefinitionToString(StringBuffer buffer, VName name) {
		ValueDefinition valueDefinition = valueDefinitionBundle.getValueDefinition(name);
		if (valueDefinition != null) {
			buffer.append(",\"t\":\"" + valueDefinition.getType().getName() + "\",\"a\":\"" + valueDefinition.getType().isArray() + "\"");
			SourceType source = valueDefinition.getSource();
			if (source != null) {
				buffer.append(",\"s\":\"" + source.name() + "\"");
			}
		}

		// The result of getValueRules is used without a null check, so it must not return null for
		// any listed name.
		String rules = valueDefinitionBundle.getValueRules(name).toString();
		if ((rules != null) && !rules.isEmpty()) {
			buffer.append(",\"r\":\"" + rules + "\"");
		}
	}

	public ValueBundle copy() {
		// Both the definitions and the values are copied, so the copy shares neither with this
		// bundle.
		return new ValueBundle(valueDefinitionBundle.copy(), copyMap(map));
	}

	/**
	 * Compares the value definition bundles of this and the provided value bundle.
	 *
	 * @param valueBundle the other value bundle
	 * @return <code>true</code> if the value definition bundles are equal, otherwise <code>false</code>
	 */
	public boolean equals(final ValueBundle valueBundle) {
		// This overload compares only the definition bundles and ignores the values, unlike
		// equals(Object).
		if (valueDefinitionBundle.toString().equals(valueBundle.getValueDefinitionBundle().toString())) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the hash code for this object
	 *
	 * @return the current hash code
	 */
	@Override
	public int hashCode() {
		// The hash uses only the definition bundle, so bundles with different values can share a
		// hash.
		return valueDefinitionBundle.hashCode();
	}

	/**
	 * Compares this value bundle to another value bundle by their value definition bundles.
	 *
	 * @param value the value bundle to compare to this one
	 * @return 0 if the {@link ValueDefinitionBundle} equal, <0 or >0 otherwise
	 */
	public int compareTo(ValueBundle value) {
		return valueDefinitionBundle.compareTo(value.getValueDefinitionBundle());
	}

	/**
	 * Returns the count of stored values.
	 *
	 * @return the count of stored values
	 */
	public int size() {
		return map.size();
	}

	/**
	 * Returns the name of this value bundle, taken from its {@link ValueDefinitionBundle}.
	 *
	 * @return the name of this bundle
	 */
	public VName getName() {
		return valueDefinitionBundle.getName();
	}

	/**
	 * Returns the {@link VName}s of the value definitions.
	 * The value definitions determine which values can be stored in this value bundle.
	 * The value definition name is same to the name of the appropriate value, which could be stored.
	 *
	 * @return the names of the value definitions
	 */
	public Set<VName> getValueDefinitionNames() {
		return valueDefinitionBundle.getValueDefinitionNames();
	}

	/**
	 * Returns the {@link VName}s of this value bundle.
	 * The value names are the names of the values, which stored in this value bundle.
	 *
	 * @return the names of the values which are stored in this value bundle
	 */
	public List<VName> getValueNames() {
		final List<VName> names = new ArrayList<VName>(map.size());
		for (VName name : map.keySet()) {
			names.add(name);
		}
		return names;
	}

	/**
	 * Returns all value names which value is <code>null</code>.
	 *
	 * @return value name with <code>null</code>-value
	 */
	public VName[] getNullValues() {
		final List<VName> list = new ArrayList<VName>();
		Object value = null;
		// Iterates definitions, not stored entries, so definitions with no stored value are
		// reported.
		for (ValueDefinition vd : valueDefinitionBundle.getValueDefinitions()) {
			value = map.get(vd.getName());
			if (value == null) {
				list.add(vd.getName());
			}
		}
		return list.toArray(new VName[list.size()]);
	}

	/**
	 * Checks whether a value is stored for the provided name.
	 *
	 * @param name the name to check for a value
	 * @return <code>true</code> if a value is stored for the name otherwise <code>false</code>
	 */
	public boolean hasValue(final VName name) {
		return map.containsKey(name);
	}

	/**
	 * Checks whether a value is stored for the provided value definition.
	 *
	 * @param valueDefinition the value definition to check for a value
	 * @return <code>true</code> if a value is stored for the value definition otherwise <code>false</code>
	 */
	public boolean hasValue(final ValueDefinition valueDefinition) {
		return hasValue(valueDefinition.getName());
	}

	/**
	 * Returns the value bundle as map of raw values.
	 *
	 * @return map of raw values
	 */
	public Map<String, Object> getRawMap() {
		final Map<String, Object> dest = new HashMap<String, Object>();
		Entry<VName, Serializable> entry = null;
		VName key = null;
		Serializable value = null;
		final Iterator<Entry<VName, Serializable>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			entry = iter.next();
			key = entry.getKey();
			value = entry.getValue();


			// Keys become their joined name strings and values are copied through
			// SerializableCopier.
			dest.put(key.toString(), SerializableCopier.copySerializable(value));
		}

		return dest;
	}

	/**
	 * Adds an entry to the map.
	 *
	 * @param valueDefinition the value definition to provide the value for
	 * @param value           the value object
	 * @return the previous value, <code>null</code> if there was no entry
	 */
	private Serializable addEntry(final ValueDefinition valueDefinition, final Serializable value) {
		Serializable storedValue;
		if (value == null) {
			// A null value is stored as "" because ConcurrentHashMap forbids null values. Reading
			// it back gives "", not null.
			storedValue = "";
		} else {
			storedValue = value;
		}
		return map.put(valueDefinition.getName(), storedValue);
	}

	/**
	 * Removes an entry from the map for the provided key.
	 *
	 * @param valueDefinition the definition to remove the value for
	 * @return the removed value if this entry exists, <code>null</code> otherwise
	 */
	private Serializable removeEntry(final ValueDefinition valueDefinition) {
		return map.remove(valueDefinition.getName());
	}

	/**
	 * Copies the given source map elements to a second self-created map.
	 *
	 * @param source the source map
	 * @return the new copied map
	 */
	private Map<VName, Serializable> copyMap(final Map<VName, Serializable> source) {
		final Map<VName, Serializable> dest = new ConcurrentHashMap<VName, Serializable>();
		Entry<VName, Serializable> entry = null;
		VName key = null;
		Serializable value = null;
		final Iterator<Entry<VName, Serializable>> iter = source.entrySet().iterator();
		while (iter.hasNext()) {
			entry = iter.next();
			key = entry.getKey();
			// Null keys and null values are skipped with an error log, since the target
			// ConcurrentHashMap would reject them.
			if (key != null) {
				value = entry.getValue();
				if (value != null) {
					dest.put(key,  SerializableCopier.copySerializable(value));
				} else {
					LOGGER.error("copy value bundle - value '{}' is null!", key);
				}
			} else {
				LOGGER.error("copy value bundle - key is null!");
			}
		}
		return dest;
	}

	public void sort() {
		// The entries are ordered by VName.compareTo, which is descending, and kept in that order by
		// a sorted concurrent map. Keys are unique, so the merge function never chooses between
		// values.
		final Map<VName, Serializable> sortedMap = map.entrySet().stream().sorted(Entry.comparingByKey())
				.collect(Collectors.toMap(Entry::getKey, Entry::getValue, (oldValue, newValue) -> oldValue, ConcurrentSkipListMap::new));

		map = sortedMap;
	}
}
