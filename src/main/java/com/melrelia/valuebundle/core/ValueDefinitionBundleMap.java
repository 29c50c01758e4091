package com.melrelia.valuebundle.core;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

/**
 * Bundles keyed by name in a ConcurrentHashMap. Adding a single bundle replaces any existing one
 * with that name, while adding a whole map merges bundles into existing ones.
 */
public class ValueDefinitionBundleMap {

    private Map<VName, ValueDefinitionBundle> map;

    /**
     * Public Constructor
     */
    public ValueDefinitionBundleMap() {

        this.map = new ConcurrentHashMap<VName, ValueDefinitionBundle>();
    }

    /**
     * Public Constructor
     * 
     * @param staticConfigMap
     *            the map whose bundles are added to this map
     */
    public ValueDefinitionBundleMap(ValueDefinitionBundleMap staticConfigMap) {

        this.map = new ConcurrentHashMap<VName, ValueDefinitionBundle>();
        // This constructor merges the given map without copying its bundles. Bundles that are new
        // here are the same instances as in the source map.
        addValueDefinitionBundleMap(staticConfigMap);
    }

    /**
     * Checks for value definition bundle with specified VName object
     */
    public boolean hasValueDefinitionBundle(VName bundleName) {

        return this.map.containsKey(bundleName);
    }

    /**
     * Get a value definition bundle object
     */
    public ValueDefinitionBundle getValueDefinitionBundle(VName bundleName) {

        return this.map.get(bundleName);
    }

    /**
     * Returns true if at least one value definition bundle object exists
     */
    public boolean hasValueDefinitionBundles() {

        return !this.map.isEmpty();
    }

    /**
     * Returns the count of value definition bundle objects which this map
     * contains.
     */
    public int size() {

        return this.map.size();
    }

    /**
     * Returns an unmodifiable collection of ValueDefinitionBundle objects.
     */
    public Collection<ValueDefinitionBundle> getValueDefinitionBundles() {

        return Collections.unmodifiableCollection(this.map.values());
    }

    /**
     * Adds a new ValueDefinitionBundle object to the ValueDefinitionBundleMap.
     * An existing ValueDefinitionBundle object with the same VName is replaced.
     * 
     * @param bundle
     *            the bundle to add
     */
    public void addValueDefinitionBundle(ValueDefinitionBundle bundle) {

        addEntry(bundle);
    }

    /**
     * Returns an unmodifiable collection of VName objects of the contained
     * ValueDefinitionBundle objects.
     */
    public Collection<VName> getValueDefinitionBundleNames() {

        return Collections.unmodifiableCollection(this.map.keySet());
    }

    /**
     * Adds a ValueDefinitionBundleMap to this map. If a bundle exists with the
     * same name already merges the contents of the new bundle into the old.
     * 
     * @param valueDefinitionBundleMap
     *            - to add
     */
    public void addValueDefinitionBundleMap(ValueDefinitionBundleMap valueDefinitionBundleMap) {

        for (ValueDefinitionBundle bundle : valueDefinitionBundleMap.getValueDefinitionBundles()) {
            // getName returns a copy, so this lookup depends on VName equality and hashing, not on
            // object identity.
            ValueDefinitionBundle currentValueDefinitionBundle = this.map.get(bundle.getName());
            if (currentValueDefinitionBundle != null) {
                for (ValueDefinition valueDefinition : bundle.getValueDefinitions()) {
                    // When merging, definitions overwrite existing ones with the same name and
                    // reset their rules to empty. The rules of the incoming bundle and its flags
                    // are not merged.
                    currentValueDefinitionBundle.addValueDefinition(valueDefinition);
                }
            } else {
                addEntry(bundle);
            }
        }

    }

    /**
     * Deletes the ValueDefinitionBundle object with the specified name from
     * this map.
     * 
     * @param bundleName
     *            the name of the bundle to delete
     * @return the removed bundle or null
     */
    public ValueDefinitionBundle deleteValueDefinitionBundle(VName bundleName) {

        return removeEntry(bundleName);
    }

    /**
     * Deletes all ValueDefinitionBundle objects from this map.
     */
    public void deleteAll() {

        this.map.clear();
    }

    /**
     * Compares this object with defined ValueDefinitionBundleMap. The method
     * compare both string representation with String.compareTo() method. If the
     * return value is zero, then both string representations are the same. If
     * the return value is larger than zero, the string representation of the
     * given object class is less than this. If the return value is less than
     * zero, the string representation of the given object class is greater than
     * this.
     */
    public int compareTo(ValueDefinitionBundleMap valueDefinitionBundleMap) {

        return this.toString().compareTo(valueDefinitionBundleMap.toString());
    }

    @Override
    public boolean equals(Object object) {

        if (this == object)
            return true;
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;

        // As in ValueDefinitionBundle, equality depends on hash iteration order because it
        // compares toString output.
        if (this.toString().equals(((ValueDefinitionBundleMap) object).toString())) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {

        StringBuilder buffer = new StringBuilder();
        buffer.append("valueDefinitionBundleMap:\n");
        @SuppressWarnings("rawtypes")
        Iterator iter = this.map.entrySet().iterator();
        while (iter.hasNext()) {

            @SuppressWarnings("rawtypes")
            Map.Entry entry = (Map.Entry) iter.next();

            ValueDefinitionBundle valueDefinitionBundle = (ValueDefinitionBundle) entry.getValue();

            buffer.append(" #-> valueDefinitionBundle name '" + valueDefinitionBundle.getName() + "'\n");

            for (ValueDefinition valueDefinition : valueDefinitionBundle.getValueDefinitions()) {

                buffer.append("  ##-> valueDefinition '" + valueDefinition.getName() + "', type '"
                        + valueDefinition.getType() + "'\n");

            }
        }

        return buffer.toString();
    }

    /**
     * Return a copy of the current ValueDefinitionBundleMap.
     */
    public ValueDefinitionBundleMap copy() {

        ValueDefinitionBundleMap copy = new ValueDefinitionBundleMap();

        for (VName name : this.map.keySet()) {

            // Each bundle is deep-copied through ValueDefinitionBundle.copy, so the copy does not
            // share bundles with this map.
            copy.addValueDefinitionBundle(this.map.get(name).copy());
        }

        return copy;
    }

    private ValueDefinitionBundle addEntry(ValueDefinitionBundle bundle) {

        // The key is a copy of the name, so changes made to the bundle later do not move its key
        // in the map.
        return this.map.put(bundle.getName().copy(), bundle);
    }

    private ValueDefinitionBundle removeEntry(VName bundleName) {

        return this.map.remove(bundleName.copy());
    }

    public void sort() {
        // The collector builds a sorted concurrent map, so iteration afterwards is in key order.
        this.map = this.map.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (oldValue, newValue) -> oldValue,
                        ConcurrentSkipListMap::new));
    }
}
