package com.melrelia.valuebundle.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

/*default scope*/ class ValueRulesMap {

    /**
     * Rules keyed by definition name. Unlike ValueDefinitionMap, names and rules are stored here
     * without copying.
     */
    private Map<VName, ValueRules> map;

    /**
     * creates a new ValueRulesMap instance
     */
    public ValueRulesMap() {

        this.map = new ConcurrentHashMap<VName, ValueRules>();
    }

    /**
     * creates a new ValueRulesMap from an existing map
     * 
     * @param valueDefinitionRulesMap the map to duplicate
     */
    public ValueRulesMap(Map<VName, ValueRules> valueDefinitionRulesMap) {

        // A null source gives an empty map, unlike ValueDefinitionMap, which throws on null.
        if (valueDefinitionRulesMap == null) {
            this.map = new ConcurrentHashMap<VName, ValueRules>();
            return;
        }
        this.map = copyMap(valueDefinitionRulesMap);
    }

    /**
     * Retrieve embedded map
     * 
     * @return an unmodifiable map object of ValueRulesMap
     */
    public Map<VName, ValueRules> getMap() {

        return Collections.unmodifiableMap(this.map);
    }

    /**
     * copies current map instance
     * 
     * @return a new instance of copied embedded map
     */
    public ValueRulesMap copy() {

        return new ValueRulesMap(this.map);
    }

    /**
     * Creates a set of all VNames of all required ValueDefinition objects
     * 
     * @return a set of VNames
     */
    public Set<VName> getRequiredValueNames() {

        Set<VName> nameSet = new HashSet<VName>(this.map.size());
        @SuppressWarnings({ "rawtypes", "unused" })
        Map.Entry entry = null;

        @SuppressWarnings("rawtypes")
        Iterator iter = this.map.entrySet().iterator();
        while (iter.hasNext()) {

            entry = (Map.Entry) iter.next();

            VName name = (VName) entry.getKey();
            ValueRules valueDefinitionRules = (ValueRules) entry.getValue();

            if (valueDefinitionRules.isRequired()) {
                nameSet.add(name);
            }
        }
        return nameSet;
    }

    /**
     * Stores ValueRules under VName
     * 
     * @param name the VName as key
     * @param valueRules instance of ValueRules to store
     * @return the previous ValueRules stored under the name, or null
     */
    public ValueRules addValueRules(VName name, ValueRules valueRules) {

        // The rules object passed in is stored directly, so later changes made by the caller show
        // up here.
        return this.map.put(name, valueRules);
    }

    /**
     * Check if there is VName in the embedded map
     * 
     * @param name VName object to check
     * @return true if ValueRules is found
     */
    public boolean containsValueRules(VName name) {

        return this.map.containsKey(name);
    }

    /**
     * Return the ValueRules object in embedded map of given VName
     * 
     * @param name VName specify the ValueRules object in embedded map
     * @return a ValueRules object
     */
    public ValueRules getValueRules(VName name) {

        return this.map.get(name);
    }

    /**
     * Removes the ValueRules with the specified VName from the embedded map
     * 
     * @param name to remove the the ValueRules object with the same VName in embedded map
     * @return the removed ValueRules or null if this map contains no
     *         mapping for the key
     */
    public ValueRules removeValueRules(VName name) {

        return this.map.remove(name);
    }

    /**
     * Set default flag for all value rules objects.
     * 
     * @param defaultValue - true or false
     */
    public void setAllDefault(boolean defaultValue) {

        @SuppressWarnings({ "rawtypes", "unused" })
        Map.Entry entry = null;

        @SuppressWarnings("rawtypes")
        Iterator iter = this.map.entrySet().iterator();
        while (iter.hasNext()) {

            entry = (Map.Entry) iter.next();

            ((ValueRules) entry.getValue()).setDefault(defaultValue);
        }

    }

    /**
     * Creates a copy of a map (the embedded map see ValueRulesMap.map)
     * 
     * @param oldValueRulesMap
     *            the map to copy
     * @return the new map
     */
    private Map<VName, ValueRules> copyMap(Map<VName, ValueRules> oldValueRulesMap) {

        // copyMap also assigns the new map to this.map. Because the constructor immediately
        // assigns it again, the result is the same map either way.
        Map<VName, ValueRules> newValueDefinitionRulesMap = this.map = new ConcurrentHashMap<VName, ValueRules>();

        @SuppressWarnings({ "rawtypes", "unused" })
        Map.Entry entry = null;
        @SuppressWarnings("rawtypes")
        Iterator iter = oldValueRulesMap.entrySet().iterator();
        while (iter.hasNext()) {

            entry = (Map.Entry) iter.next();

            VName name = (VName) entry.getKey();
            ValueRules valueDefinitionRules = (ValueRules) entry.getValue();
            // Rules values are copied one by one, while keys are shared with the source map.
            ValueRules newValueDefinitionRules = valueDefinitionRules.copy();

            newValueDefinitionRulesMap.put(name, newValueDefinitionRules);
        }
        return newValueDefinitionRulesMap;
    }
    
    public void sort() {
        // The entries are collected into a sorted concurrent map, which keeps the key order.
        Map<VName, ValueRules> sortedMap = this.map.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (oldValue, newValue) -> oldValue,
                        ConcurrentSkipListMap::new));
        this.map = sortedMap;
    }
}
