package com.melrelia.valuebundle.core;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

/*default scope*/ class ValueDefinitionMap {

    /**
     * Definitions keyed by their name. Entries added through addValueDefinition and copy are
     * stored as copies of the definitions given.
     */
    private Map<VName, ValueDefinition> map;

    /**
     * creates a new ValueDefinitionMap instance
     */
    public ValueDefinitionMap() {

        this.map = new ConcurrentHashMap<VName, ValueDefinition>();
    }

    /**
     * creates a new ValueDefinitionMap from an existing one
     * 
     * @param valueDefinitionMap the ValueDefinitionMap to duplicate
     */
    public ValueDefinitionMap(Map<VName, ValueDefinition> valueDefinitionMap) {

        // Each value is copied but the keys are reused. Passing null throws NullPointerException.
        this.map = copyMap(valueDefinitionMap);
    }

    /**
     * Retrieve embedded map
     * 
     * @return an unmodifiable map object of ValueDefinitionMap
     */
    public Map<VName, ValueDefinition> getMap() {

        return Collections.unmodifiableMap(this.map);
    }

    /**
     * Set embedded map
     * 
     * @param map new embedded map to set
     */
    public void setMap(Map<VName, ValueDefinition> map) {

        // This stores the caller's map directly without copying it, unlike the copying
        // constructor.
        this.map = map;
    }

    /**
     * copies current map instance
     * 
     * @return a new instance of copied embedded map
     */
    public ValueDefinitionMap copy() {

        return new ValueDefinitionMap(this.map);
    }

    /**
     * Creates a set of all VNames of all containing ValueDefinition objects
     * 
     * @return a set of VNames
     */
    public Set<VName> getValueDefinitionNames() {

        // This is a snapshot of the names, so later changes to the map are not reflected in the
        // returned set.
        Set<VName> nameSet = new HashSet<VName>(this.map.size());
        @SuppressWarnings("rawtypes")
        Iterator iter = this.map.entrySet().iterator();
        while (iter.hasNext()) {

            @SuppressWarnings("rawtypes")
            Map.Entry entry = (Map.Entry) iter.next();

            VName name = (VName) entry.getKey();
            nameSet.add(name);
        }
        return nameSet;
    }

    /**
     * Store a Copy of the definition to prevent modifications by other
     * methods.
     * 
     * @param valueDefinition ValueDefinition to add to map
     * @return the previous ValueDefinition with the same name, or null
     */
    public ValueDefinition addValueDefinition(ValueDefinition valueDefinition) {

        return addEntry(valueDefinition);
    }

    /**
     * Check if there is a ValueDefinition with the specified VName in this map
     * 
     * @param name VName object specifies the ValueDefinition
     * @return true if ValueDefinition is found
     */
    public boolean containsValueDefinition(VName name) {

        return this.map.containsKey(name);
    }

    /**
     * Return the ValueDefinition object in embedded map of given VName
     * 
     * @param name VName specify the ValueDefinition object in embedded map
     * @return a ValueDefinition object
     */
    public ValueDefinition getValueDefinition(VName name) {

        return this.map.get(name);
    }

    /**
     * Get all ValueDefinition objects in an unmodifiable collection
     * 
     * @return a read only collection of ValueDefinition objects
     */
    public Collection<ValueDefinition> getValueDefinitions() {

        return Collections.unmodifiableCollection(this.map.values());
    }

    /**
     * Check if there are any ValueDefinition objects in map
     * 
     * @return true if embedded map contains ValueDefinition objects
     */
    public boolean hasValueDefinitions() {

        return !this.map.isEmpty();
    }

    /**
     * Removes ValueDefinition with specified ValueDefinition in embedded map
     * 
     * @param name to remove the the ValueDefinition object with the same VName in embedded map
     * @return the removed ValueDefinition or null if this map contains no
     *         mapping for the key
     */
    public ValueDefinition removeValueDefinition(VName name) {

        return removeEntry(name);
    }

    /**
     * Gets the sum count of ValueDefinition objects in embedded map
     */
    public int size() {

        return this.map.size();
    }

    /**
     * Adds ValueDefinition to embedded map
     * 
     * @param valueDefinition the ValueDefinition to add
     * @return the previous value associated with key, or null if there was no
     *         mapping for key
     */
    private ValueDefinition addEntry(ValueDefinition valueDefinition) {

        // Both the key and the stored value are copies, so the caller keeps no reference into this
        // map.
        return this.map.put(valueDefinition.getName().copy(), valueDefinition.copy());
    }

    /**
     * Removes an ValueDefinition from the map
     * 
     * @param valueDefinitionName the VName to remove ValueDefinition for
     * @return the previous value associated with key, or null if there was no
     *         mapping for key
     */
    private ValueDefinition removeEntry(VName valueDefinitionName) {

        return this.map.remove(valueDefinitionName.copy());
    }

    /**
     * Creates a copy of a map (the embedded map see ValueDefinitionMap.map)
     * 
     * @param oldValueDefinitionMap
     *            the map to copy
     * @return the new map
     */
    private Map<VName, ValueDefinition> copyMap(Map<VName, ValueDefinition> oldValueDefinitionMap) {

        // The new map is a ConcurrentHashMap, so a null key or null value in the source throws
        // NullPointerException.
        Map<VName, ValueDefinition> newValueDefinitionMap = new ConcurrentHashMap<VName, ValueDefinition>();

        @SuppressWarnings({ "rawtypes", "unused" })
        Map.Entry entry = null;
        @SuppressWarnings("rawtypes")
        Iterator iter = oldValueDefinitionMap.entrySet().iterator();
        while (iter.hasNext()) {

            entry = (Map.Entry) iter.next();

            VName name = (VName) entry.getKey();
            ValueDefinition valueDefinition = (ValueDefinition) entry.getValue();
            ValueDefinition newValueDefinition = valueDefinition.copy();

            newValueDefinitionMap.put(name, newValueDefinition);
        }
        return newValueDefinitionMap;
    }

    public void sort() {
        // The entries are collected into a sorted concurrent map, which keeps the key order.
        Map<VName, ValueDefinition> sortedMap = this.map.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (oldValue, newValue) -> oldValue,
                        ConcurrentSkipListMap::new));
        this.map = sortedMap;
    }

}
