package com.melrelia.valuebundle.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import com.melrelia.common.utils.SourceType;

/**
 * Collection of value bundle objects. There is a matching value definition per value.
 * 
 * @see ValueBundle
 * @see Value
 * @see ValueDefinitionBundle
 * @see ValueDefinition
 */
public class ValueBundleCollection {

	/**
	 * Keyed by bundle name, so two bundles with the same name cannot coexist; a later put replaces
	 * the earlier one. The field is replaced by sort(), so it is not final.
	 */
	private Map<VName, ValueBundle> map;

	/**
	 * Default constructor.
	 */
	public ValueBundleCollection() {
		// A ConcurrentHashMap rejects null keys and values, so a bundle whose name is null makes
		// put throw a NullPointerException.
		map = new ConcurrentHashMap<>();
	}

	/**
	 * Constructor.
	 * 
	 * @param valueBundles value bundles
	 */
	public ValueBundleCollection(ValueBundle... valueBundles) {
		map = new ConcurrentHashMap<>();
		for (ValueBundle valueBundle: valueBundles) {
			// Duplicate names in the arguments collapse to one entry, and the last bundle given
			// wins.
			map.put(valueBundle.getName(), valueBundle);
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param valueBundles collection of value bundles
	 */
	public ValueBundleCollection(Collection<ValueBundle> valueBundles) {
		map = new ConcurrentHashMap<>();
		for (ValueBundle valueBundle: valueBundles) {
			map.put(valueBundle.getName(), valueBundle);
		}
	}

	/**
	 * Index to get a value.
	 * 
	 * @param bundleName name of the value bundle
	 * @param valueName name of the value
	 * @return value
	 * @throws ValueException when there is a problem with the value definition
	 */
	public Serializable getValue(String bundleName, String valueName) throws ValueException {
		return getValue(VName.parse(bundleName), VName.parse(valueName));
	}

	/**
	 * Get a value.
	 * 
	 * @param bundleName name of the value bundle
	 * @param valueName name of the value
	 * @return value
	 * @throws ValueException when there is a problem with the value definition
	 */
	public Serializable getValue(VName bundleName, VName valueName) throws ValueException {
		ValueDefinitionBundle valueDefinitionBundle = getValueDefinitionBundle(bundleName);
		ValueDefinition valueDefinition = null;
		if (valueDefinitionBundle != null) {
			valueDefinition = valueDefinitionBundle.getValueDefinition(valueName);
		}
		if (valueDefinition != null) {
			return getValue(valueDefinitionBundle, valueDefinition);
		}
		return null;
	}

	/**
	 * Get a value.
	 * 
	 * @param valueDefinitionBundle value definition bundle
	 * @param valueDefinition definition for the value
	 * @return value
	 */
	public Serializable getValue(ValueDefinitionBundle valueDefinitionBundle, ValueDefinition valueDefinition) {
		// The value bundle is found by the definition bundle's name, so both must carry the same
		// name for a lookup to succeed.
		ValueBundle valueBundle = map.get(valueDefinitionBundle.getName());
		if (valueBundle != null) {
			return valueBundle.getValue(valueDefinition);
		}
		return null;
	}

	/**
	 * Index to set a value.
	 * 
	 * @param bundleName name of the value bundle
	 * @param valueName name of the value
	 * @param value value
	 * @return old value
	 * @throws ValueException when there is a problem with the value definition
	 * @throws ValueTypeException when the value type does not match
	 */
	public Serializable setValue(String bundleName, String valueName, Serializable value)
			throws ValueException, ValueTypeException {
		// VName.parse may throw ValueException for a name it cannot parse, before any lookup is
		// made.
		return setValue(VName.parse(bundleName), VName.parse(valueName), value);
	}

	/**
	 * Set a value.
	 * 
	 * @param bundleName name of the value bundle
	 * @param valueName name of the value
	 * @param value value
	 * @return old value
	 * @throws ValueException when there is a problem with the value definition
	 * @throws ValueTypeException when the value type does not match
	 */
	public Serializable setValue(VName bundleName, VName valueName, Serializable value)
			throws ValueException, ValueTypeException {
		ValueDefinitionBundle valueDefinitionBundle = getValueDefinitionBundle(bundleName);
		if (valueDefinitionBundle == null) {
			// An unknown bundle yields null, which callers cannot tell apart from a stored null
			// old value.
			return null;
		}
		ValueDefinition valueDefinition = valueDefinitionBundle.getValueDefinition(valueName);
		// valueDefinition may be null here when the bundle has no such value name; the private
		// setValue then passes that null on to the value bundle.
		return setValue(valueDefinitionBundle, valueDefinition, value);
	}

    /**
	 * Add a value. Adds an extra value definition to the value definition bundle when needed.
	 * 
	 * @param bundleName name of the value bundle
	 * @param valueName name of the value
	 * @param value value
	 * @return old value
	 * @throws ValueException when there is a problem with the value definition
	 * @throws ValueTypeException when the value type does not match
	 */
    public Serializable addValue(String bundleName, String valueName, Serializable value)
            throws ValueException, ValueTypeException {
        return addValue(VName.parse(bundleName), VName.parse(valueName), value);
    }
    
    /**
	 * Add a value. Adds an extra value definition to the value definition bundle when needed.
	 * 
	 * @param bundleName name of the value bundle
	 * @param valueName name of the value
	 * @param value value
	 * @return old value
	 * @throws ValueException when there is a problem with the value definition
	 * @throws ValueTypeException when the value type does not match
	 */
    public Serializable addValue(VName bundleName, VName valueName, Serializable value)
            throws ValueException, ValueTypeException {
        // A bundle that is not in the map gets a fresh definition bundle, and that bundle only
        // enters the map in the three-argument addValue.
        ValueDefinitionBundle valueDefinitionBundle = getOrBuildValueDefinitionBundle(bundleName);
    	ValueDefinition valueDefinition = valueDefinitionBundle.getValueDefinition(valueName);
    	if (valueDefinition == null) {
    		// The type of a new definition is inferred from the runtime type of the first value
    		// added under this name.
    		ValueType valueType = ValueType.getType(value);
        	valueDefinition = new ValueDefinition(valueName, valueType);
        	valueDefinitionBundle.addValueDefinition(valueDefinition);
    	}
        return addValue(valueDefinitionBundle, valueDefinition, value);
    }
    
    /**
	 * Add a value. Adds an extra value definition to the value definition bundle when needed. Or value bundle.
	 * 
	 * @param valueDefinitionBundle value definition bundle
	 * @param valueDefinition definition for the value
	 * @param value value
	 * @return old value
	 */
    public Serializable addValue(ValueDefinitionBundle valueDefinitionBundle, ValueDefinition valueDefinition, Serializable value) {
    	// Built and put in one step, so two threads adding to a new bundle at once share one
    	// ValueBundle.
    	ValueBundle valueBundle = map.computeIfAbsent(valueDefinitionBundle.getName(), name -> new ValueBundle(valueDefinitionBundle));
    	// This runs even when the definition was just added by the caller, so addValueDefinition
    	// is reached twice for a new name.
    	valueDefinitionBundle.addValueDefinition(valueDefinition);
    	return valueBundle.setValue(valueDefinition, value);
    }

    /**
     * Check if there exists a value.
     * 
     * @param bundleName name of the value bundle
     * @param valueName name of the value
     * @return <code>true</code> when the value exists; <code>false</code> otherwise
     * @throws ValueException when there is a problem with the value definition
     */
    public boolean hasValue(String bundleName, String valueName) throws ValueException {
        return hasValue(VName.parse(bundleName), VName.parse(valueName));
    }

    /**
     * Check if there exists a value.
     * 
     * @param bundleName name of the value bundle
     * @param valueName name of the value
     * @return <code>true</code> when the value exists; <code>false</code> otherwise
     * @throws ValueException when there is a problem with the value definition
     */
    public boolean hasValue(VName bundleName, VName valueName) throws ValueException {
    	// The check and the fetch are separate map reads, so a concurrent removeValueBundle
    	// between them can leave valueBundle null.
    	if (hasValueBundle(bundleName)) {
        	ValueBundle valueBundle = getValueBundle(bundleName);
	        return valueBundle.hasValue(valueName);
    	}
    	return false;
    }

    /**
     * Check if there exists a value.
     * 
     * @param valueDefinitionBundle value definition bundle
     * @param valueDefinition definition for the value
     * @return <code>true</code> when the value exists; <code>false</code> otherwise
     */
    public boolean hasValue(ValueDefinitionBundle valueDefinitionBundle, ValueDefinition valueDefinition) {
        ValueBundle valueBundle = map.get(valueDefinitionBundle.getName());
        // A definition bundle whose name has no value bundle in the map has no value.
        if (valueBundle != null && valueBundle.hasValue(valueDefinition)) {
            return true;
        }
        return false;
    }

    /**
     * Remove a value.
     * 
     * @param bundleName name of the value bundle
     * @param valueName name of the value
     * @return removed value
     * @throws ValueException when there is a problem with the value definition
     */
    public Serializable removeValue(String bundleName, String valueName) throws ValueException {
        return removeValue(VName.parse(bundleName), VName.parse(valueName));
    }

    /**
     * Remove a value.
     * 
     * @param bundleName name of the value bundle
     * @param valueName name of the value
     * @return removed value
     * @throws ValueException when there is a problem with the value definition
     */
    public Serializable removeValue(VName bundleName, VName valueName) throws ValueException {
        ValueDefinitionBundle valueDefinitionBundle = getValueDefinitionBundle(bundleName);
		if (valueDefinitionBundle == null) {
			return null;
		}
        ValueDefinition valueDefinition = valueDefinitionBundle.getValueDefinition(valueName);
        return removeValue(valueDefinitionBundle, valueDefinition);
    }

    /**
     * Remove a value.
     * 
     * @param valueDefinitionBundle value definition bundle
     * @param valueDefinition definition for the value
     * @return removed value
     */
    public Serializable removeValue(ValueDefinitionBundle valueDefinitionBundle, ValueDefinition valueDefinition) {
        ValueBundle valueBundle = map.get(valueDefinitionBundle.getName());
        // Like the name-based overload, an unknown bundle gives null.
        if (valueBundle != null && valueBundle.hasValue(valueDefinition)) {
            return valueBundle.deleteValue(valueDefinition);
        }
        return null;
    }

	/**
	 * Get value bundle for a value definition bundle.
	 * 
	 * @param valueDefinitionBundle value definition bundle
	 * @return value bundle
	 */
	public ValueBundle getValueBundle(ValueDefinitionBundle valueDefinitionBundle) {
		return map.get(valueDefinitionBundle.getName());
	}

	/**
	 * Get the value bundle.
	 * 
	 * @param name name of the value bundle
	 * @return value bundle
	 */
	public ValueBundle getValueBundle(VName name) {
		return map.get(name);
	}

	/**
	 * Add a value bundle. Only if there is no value bundle with this name.
	 * 
	 * @param valueBundle value bundle
	 * @return <code>true</code> when added; <code>false</code> otherwise
	 */
	public boolean addValueBundle(ValueBundle valueBundle) {
		VName name = valueBundle.getName();
		// containsKey followed by put is not atomic, so concurrent adds of the same name can both
		// return true.
		if (!map.containsKey(name)) {
			map.put(name, valueBundle);
			return true;
		}
		return false;
	}

	/**
	 * Set a value bundle.
	 * 
	 * @param valueBundle value bundle
	 * @return <code>true</code> when added; <code>false</code> otherwise
	 */
	public boolean setValueBundle(ValueBundle valueBundle) {
		VName name = valueBundle.getName();
		// Replaces only an existing entry. An unknown name is not added and the method returns
		// false.
		if (map.containsKey(name)) {
			map.put(name, valueBundle);
			return true;
		}
		return false;
	}

	/**
	 * Set all value bundles for this collection.
	 * 
	 * @param valueBundleCollection value bundle collection
	 */
	public void setValueBundleCollection(ValueBundleCollection valueBundleCollection) {
		// Merges the other collection into this one: bundles with the same name are overwritten,
		// and bundles found only here are kept.
		for (ValueBundle valueBundle: valueBundleCollection.getValueBundles()) {
			map.put(valueBundle.getName(), valueBundle);
		}
	}

	/**
	 * Check if the value bundle exists with this name.
	 * 
	 * @param bundleName bundle name
	 * @return <code>true</code> when exists; <code>false</code> otherwise
	 */
	public boolean hasValueBundle(VName bundleName) {
		if(map.get(bundleName) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Remove the value bundle from this collection.
	 * 
	 * @param bundleName name of the bundle
	 * @return removed value bundle
	 */
	public ValueBundle removeValueBundle(VName bundleName) {
		return map.remove(bundleName);
	}

	/**
	 * Remove the value bundle from this collection.
	 * 
	 * @param valueDefinitionBundle value definition bundle
	 * @return removed value bundle
	 */
	public ValueBundle removeValueBundle(ValueDefinitionBundle valueDefinitionBundle) {
		return map.remove(valueDefinitionBundle.getName());
	}

	/**
	 * Check if there exists a value bundle for the value definition bundle.
	 * Searches in the value definition bundles for a match.
	 * 
	 * @param name name of the value bundle and value definition bundle
	 * @return <code>true</code> when exists; <code>false</code> otherwise
	 */
	public boolean hasValueDefinitionBundle(VName name) {
		// Matches on the name of the definition bundle rather than the map key. The two normally
		// agree, because entries are stored under the bundle name.
		boolean found = false;
		for (ValueBundle valueBundle: map.values()) {
			if (valueBundle.getValueDefinitionBundle().getName().equals(name)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Get value definition bundle.
	 * 
	 * @param name name of the bundle
	 * @return value definition bundle
	 */
	public ValueDefinitionBundle getValueDefinitionBundle(VName name) {
		ValueDefinitionBundle valueDefinitionBundle = null;
		// This is a linear scan over all bundles, where map.get(name) would find the same entry
		// directly.
		for (ValueBundle valueBundle: map.values()) {
			if (valueBundle.getName().equals(name)) {
				valueDefinitionBundle = valueBundle.getValueDefinitionBundle();
				break;
			}
		}
		return valueDefinitionBundle;
	}

	/**
	 * Get value definition bundles of this collection.
	 * 
	 * @return value definition bundles
	 */
	public Collection<ValueDefinitionBundle> getValueDefinitionBundles() {
		List<ValueDefinitionBundle> list = new ArrayList<>();
		for (ValueBundle valueBundle: map.values()) {
			list.add(valueBundle.getValueDefinitionBundle());
		}
		// The list is a snapshot; later changes to the map do not show in it, though the bundles
		// in it are shared.
		return Collections.unmodifiableCollection(list);
	}

	/**
	 * Get the value bundle names of this collection.
	 * 
	 * @return names of the bundles
	 */
	public Collection<VName> getValueBundleNames() {
		// This is a live, read-only view of the keys; it follows later changes to the map.
		return Collections.unmodifiableCollection(map.keySet());
	}

	/**
	 * Get the value bundles of this collection.
	 * 
	 * @return value bundles
	 */
	public Collection<ValueBundle> getValueBundles() {
		return Collections.unmodifiableCollection(map.values());
	}

	/**
	 * Check if there are value bundles in this collection.
	 * 
	 * @return <code>true</code> when there are value bundles; <code>false</code> otherwise
	 */
	public boolean isEmpty() {
		return map.isEmpty();
	}

	/**
	 * Total number of value bundles.
	 * 
	 * @return size
	 */
	public int size() {
		return map.size();
	}

	/**
	 * Get a copy of this object.
	 * 
	 * @return copy
	 */
	public ValueBundleCollection copy() {
		// A shallow copy: the new collection has its own map, but the ValueBundle objects are
		// shared with this one.
		return new ValueBundleCollection(map.values());
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}
		if (getClass() != object.getClass()) {
			return false;
		}
		ValueBundleCollection other = (ValueBundleCollection) object;
		// just test the toString
		if (this.toString().equals(other.toString())) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Equal collections hold bundles of the same names.
		return map.keySet().hashCode();
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		int c = 0;
		// For an empty map last is -1, so no comma is written and the result is "[]".
		int last = map.size() - 1;
		buffer.append("[");
		Iterator<Map.Entry<VName, ValueBundle>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<VName, ValueBundle> entry = iter.next();
			ValueBundle valueBundle = entry.getValue();
			buffer.append("{");
			buffer.append(valueBundle.toString());
			buffer.append("}");
			// A comma is placed after every entry except the last, e.g. with 3 entries it follows
			// c = 0 and c = 1.
			if (c >= 0 && c < last) {
				buffer.append(",");
			}
			c++;
		}
		buffer.append("]");
		return buffer.toString();
	}

	/**
	 * Sort the collection.
	 */
	public void sort() {
		// Collected into a sorted concurrent map, so iteration afterwards is in key order.
		Map<VName, ValueBundle> sortedMap = map.entrySet().stream()
				.sorted(Map.Entry.comparingByKey())
				.collect(Collectors.toMap(Map.Entry::getKey,
						Map.Entry::getValue,
						(oldValue, newValue) -> oldValue,
						ConcurrentSkipListMap::new));
		// The field is swapped without synchronization, so a thread that is iterating may still
		// see the old map.
		this.map = sortedMap;
	}

	/**
	 * Set the source type to all value definition bundles.
	 */
	public void setSource(SourceType source) {
		// Works on a snapshot of the definition bundles, but each setSource call changes the
		// shared bundle objects themselves.
		for (ValueDefinitionBundle valueDefinitionBundle: getValueDefinitionBundles()) {
			valueDefinitionBundle.setSource(source);
		}
	}

	/**
	 * Get existing value definition bundle or build one.
	 * 
	 * @param bundleName name of the bundle
	 * @return value definition bundle
	 * @throws ValueException when there is a problem with the value definition
	 */
	private ValueDefinitionBundle getOrBuildValueDefinitionBundle(VName bundleName) throws ValueException {
		for (ValueDefinitionBundle valueDefinitionBundle: getValueDefinitionBundles()) {
			if (valueDefinitionBundle.getName().equals(bundleName)) {
				return valueDefinitionBundle;
			}
		}
		// The new definition bundle is not stored here; the caller must add it to the map.
		return new ValueDefinitionBundle(bundleName);
	}
	
	/**
	 * Set a value. With preconditions.
	 * 
	 * @param valueDefinition definition for the value
	 * @param value value
	 * @return old value
	 */
	private Serializable setValue(ValueDefinitionBundle valueDefinitionBundle, ValueDefinition valueDefinition, Serializable value) {
		ValueBundle valueBundle = map.get(valueDefinitionBundle.getName());
        // Throws a NullPointerException when the definition bundle's name has no value bundle in
        // the map. A value that does not yet exist is not created; the method returns null
        // instead.
        if (valueBundle.hasValue(valueDefinition)) {
            return valueBundle.setValue(valueDefinition, value);
		}
        return null;
	}

}
