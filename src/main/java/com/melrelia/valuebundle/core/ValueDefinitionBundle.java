package com.melrelia.valuebundle.core;

import com.melrelia.common.utils.SourceType;
import com.melrelia.common.utils.Version;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A named set of ValueDefinition objects with one ValueRules entry per definition name. Ordering
 * and equality both come from toString, so two bundles with the same name and definitions are
 * equal even when their flags, version, priority or rules differ.
 */
public class ValueDefinitionBundle implements Comparable<ValueDefinitionBundle> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ValueDefinitionBundle.class);

    private String description = "no description";
    private VName name;
    private ValueDefinitionMap valueDefinitionMap;
    private boolean isAllowed = true;
    private boolean isTransient = false;
    private Version version = new Version();
    private int priority;
    private ValueRulesMap valueRulesMap;
    private boolean isSystem;

    /**
     * Creates a new ValueDefinitionBundle instance with the specified
     * ValueDefinitionBundle (VName) object as name.
     * 
     * @param bundleName
     *            the name of this ValueDefinitionBundle
     */
    public ValueDefinitionBundle(VName bundleName) {
        // A null name is rejected here, because getName, copy and the maps that hold bundles all
        // call copy on the name.
        if (bundleName == null) {
            throw new NullPointerException("Bundle name is null");
        } else {
            this.name = bundleName;
        }
        this.valueDefinitionMap = new ValueDefinitionMap();
        this.valueRulesMap = new ValueRulesMap();
        // This default description replaces the "no description" field initializer for every
        // public construction.
        this.description = "this is a " + bundleName + " bundle";
    }

    ValueDefinitionBundle(VName bundleName, String bundleDescription, ValueDefinitionMap valueDefinitionMap) {

        // The chained constructor first installs empty maps, and the lines below then replace the
        // definition map with the one passed in.
        this(bundleName);
        if (valueDefinitionMap == null) {
            throw new NullPointerException("ValueDefinition map is null");
        } else {
            this.valueDefinitionMap = valueDefinitionMap;
            this.valueRulesMap = new ValueRulesMap();
            /* initial ValueRules with empty settings, as addValueDefinition gives them */
            for (VName name : valueDefinitionMap.getValueDefinitionNames()) {
                this.valueRulesMap.addValueRules(name, new ValueRules());
            }

        }
        // A null or empty description keeps the generated "this is a ... bundle" text.
        if ((bundleDescription != null) && !bundleDescription.equals("")) {
            this.description = bundleDescription;
        }
    }

    /* for internal use only */
    private ValueDefinitionBundle(VName bundleName, String bundleDescription, ValueDefinitionMap valueDefinitions,
            boolean isAllowed, boolean isTransient, Version version, ValueRulesMap valueRulesMap) {
        // This constructor does no null checks and stores each argument as given, so copy must
        // pass its own duplicates to avoid sharing state. isSystem and priority are not
        // parameters, so copy sets them afterwards.
        this.name = bundleName;
        this.description = bundleDescription;
        this.valueDefinitionMap = valueDefinitions;
        this.isAllowed = isAllowed;
        this.isTransient = isTransient;
        this.version = version;
        this.valueRulesMap = valueRulesMap;
    }

    /**
     * Returns the description of this ValueDefinitionBundle object.
     * 
     * @return String object
     */
    public String getDescription() {

        return this.description;
    }

    /**
     * Sets the description of this ValueDefinitionBundle object.
     * 
     * @param description
     *            String object
     */
    public void setDescription(final String description) {

        this.description = description;
    }

    /**
     * Returns the name of this ValueDefinitionBundle object.
     * 
     * @return A VName object.
     */
    public VName getName() {

        // The caller gets a copy, so changing it cannot alter this bundle's name or its key in a
        // map.
        return this.name.copy();
    }

    /**
     * Returns the status (allow or deny behaviour) of this
     * ValueDefinitionBundle object.
     * 
     * @return true if the current type is set to allow or false in all other
     *         cases.
     */
    public boolean isAllowed() {

        return this.isAllowed;
    }

    /**
     * Enables/disables allow or deny behaviour for this bundle.
     * 
     * @param isAllowed
     *            set to true if bundle should be used or to false if not.
     */
    public void setAllowed(boolean isAllowed) {

        this.isAllowed = isAllowed;
    }

    /**
     * Checks if the given VName object is required inside this bundle
     * definition. If this VName is NOT required inside this bundle it returns
     * false.
     * 
     * @param valueDefinitionName
     *            VName object.
     * @return true if specified VName is required inside this bundle.
     */
    public boolean isValueRequired(VName valueDefinitionName) {

        // A name that was never added has no rules entry and is not required.
        ValueRules valueRules = this.valueRulesMap.getValueRules(valueDefinitionName);
        return valueRules != null && valueRules.isRequired();
    }

    /**
     * Returns the ValueDefinition object. If there is no ValueDefinition object
     * witch the specified VName object inside this bundle, the method returns
     * null.
     * 
     * @param name
     *            VName object.
     * @return ValueDefinition object or null if not exists.
     */
    public ValueDefinition getValueDefinition(VName name) {

        return this.valueDefinitionMap.getValueDefinition(name);
    }

    /**
     * Adds a new ValueDefinition object to this ValueDefinitionBundle object.
     * If successful an old ValueDefinition object will return, otherwise null.
     * 
     * @param valueDefinition
     *            new ValueDefinition to add.
     * @return the old ValueDefinition object or null (if did not exist).
     */
    public ValueDefinition addValueDefinition(ValueDefinition valueDefinition) {

        // The map stores a copy of the definition, so later changes to the argument do not reach
        // the bundle.
        ValueDefinition oldValueDefinition = this.valueDefinitionMap.addValueDefinition(valueDefinition);
        /* initial ValueRules with empty settings */
        this.valueRulesMap.addValueRules(valueDefinition.getName(), new ValueRules());

        return oldValueDefinition;
    }

    /**
     * Removes a ValueDefinition object from the current
     * ValueDefinitionBundle object. If successful an old ValueDefinition object
     * will return, otherwise null.
     * 
     * @param name
     *            VName object.
     * @return the old ValueDefinition object or null (if did not exist).
     * @throws ValueException
     *             is thrown in case of a try to delete a ValueDefinition which
     *             is defined as required.
     */
    public ValueDefinition removeValueDefinition(VName name) throws ValueException {

        // Only definitions flagged default or required are protected. A name with no rules entry
        // falls through and is removed.
        if (this.valueRulesMap.containsValueRules(name)) {
            ValueRules valueDefinitionRules = this.valueRulesMap.getValueRules(name);
            if (valueDefinitionRules.isDefault() || valueDefinitionRules.isRequired()) {
                throw new ValueException("ValueDefinition '" + name + "' is required");
            }
        }
        // The rules entry is removed before the definition itself, so both maps lose the name
        // together.
        this.valueRulesMap.removeValueRules(name);
        /* delete ValueDefinition */

        return this.valueDefinitionMap.removeValueDefinition(name);
    }

    /**
     * This method set information (on), if there is a ValueDefinition object
     * with the specified name inside this ValueDefinitionBundle object.
     * 
     * @param name
     *            VName object.
     * @return true if found, otherwise false.
     */
    public boolean hasValueDefinition(VName name) {

        return this.valueDefinitionMap.containsValueDefinition(name);
    }

    /**
     * Returns a unmodifiable collection of ValueDefinition objects.
     * 
     * @return a collection of ValueDefinition objects.
     */
    public Collection<ValueDefinition> getValueDefinitions() {

        return Collections.unmodifiableCollection(this.valueDefinitionMap.getValueDefinitions());
    }

    /**
     * Returns true if current ValueDefinitionBundle defines ValueDefinition
     * objects.
     */
    public boolean hasValueDefinitions() {

        return this.valueDefinitionMap.hasValueDefinitions();
    }

    /**
     * Retrieves all VNames of ValueDefinition objects defined in current
     * bundled.
     * 
     * @return one set of valueDefinition names
     */
    public Set<VName> getValueDefinitionNames() {

        return Collections.unmodifiableSet(this.valueDefinitionMap.getValueDefinitionNames());
    }

    /**
     * Returns the size of the embedded ValueDefinition map, thats means the
     * number of ValueDefinition objects.
     * 
     * @return the valueDefinition object count
     */
    public int size() {

        return this.valueDefinitionMap.size();
    }

    /**
     * The output has the form "n":"<name>","b":[d1,d2] with definitions comma-separated. compareTo
     * and equals compare this string directly.
     */
    @Override
    public String toString() {

        StringBuffer buffer = new StringBuffer();
        buffer.append("\"n\":\"" + getName() + "\",");
        buffer.append("\"b\":[");

        int c = 0;
        // For an empty bundle last is -1, so no comma is ever written. With 3 definitions, commas
        // follow only indexes 0 and 1.
        int last = this.valueDefinitionMap.size() - 1;
        /* loop over all containing valueDefinition objects */
        for (ValueDefinition valueDefinition : this.valueDefinitionMap.getValueDefinitions()) {
            buffer.append(valueDefinition.toString());
            if (c >= 0 && c < last) {
                buffer.append(",");
            }
            c++;
        }
        buffer.append("]");

        return buffer.toString();
    }

    /**
     * Returns Version
     * 
     * @return the version
     */
    public Version getVersion() {

        return this.version.copy();
    }

    /**
     * Sets Version
     * 
     * @param version
     *            the version to set
     */
    public void setVersion(Version version) {

        // The version is copied in both directions, so the bundle never shares a Version instance
        // with a caller.
        this.version = version.copy();
    }

    /**
     * Sets Version as String value
     * 
     * @param version
     *            a string as version to set
     * @see com.melrelia.common.utils.Version
     */
    public void setVersionAsString(String version) {

        this.version = new Version(version);
    }

    /**
     * Returns the count of value definition objects which contains to this
     * value definition bundle.
     * 
     * @return the value definition count.
     */
    public int getValueDefinitionCount() {

        return this.valueDefinitionMap.size();
    }

    /**
     * Returns a copy of the current ValueDefinitionBundle object.
     */
    public ValueDefinitionBundle copy() {

        // The description is shared rather than copied, which is harmless because String is
        // immutable.
        ValueDefinitionBundle copy = new ValueDefinitionBundle(this.name.copy(), this.description, this.valueDefinitionMap.copy(),
                this.isAllowed, this.isTransient, this.version.copy(), this.valueRulesMap.copy());
        copy.isSystem = this.isSystem;
        copy.priority = this.priority;
        return copy;
    }

    @Override
    public int compareTo(ValueDefinitionBundle valueDefinitionBundle) {

        // This ordering is lexicographic on the toString output, so bundles are ordered by their
        // name text first.
        return this.toString().compareTo(valueDefinitionBundle.toString());
    }

    @Override
    public boolean equals(Object object) {

        if (this == object)
            return true;
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;

        // Equality is decided only by comparing toString output; hashCode matches it by the name.
        if (this.toString().equals(((ValueDefinitionBundle) object).toString())) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    /**
     * Returns an unmodifiable collection of valueDefinition names which are
     * defined as required.
     * 
     * @return a collection of required value definition names
     */
    public Collection<VName> getRequiredValueNames() {

        // Only rules flagged required are listed here. Rules flagged default, which
        // removeValueDefinition also protects, are not included.
        return Collections.unmodifiableCollection(this.valueRulesMap.getRequiredValueNames());
    }

    /**
     * Returns ValueRules of given name
     * 
     * @param name
     *            the valueRules object name.
     * @return a ValueRules object.
     * @throws NullPointerException
     *             is throw if requested ValueRules object not exists.
     */
    public ValueRules getValueRules(VName name) {

        // A missing entry is reported as NullPointerException rather than a null return.
        ValueRules valueDefinitionRules = this.valueRulesMap.getValueRules(name);
        if (valueDefinitionRules == null) {
            throw new NullPointerException("ValueDefinition rules not exists");
        }
        return valueDefinitionRules;
    }

    /**
     * Sets a default flag for all value definitions in one value definition
     * bundle.
     * 
     * @param defaultValueDefinition
     *            sets the default value for true or false for all objects.
     */
    public void setAllDefault(boolean defaultValueDefinition) {

        // This changes only names that already have rules. Definitions added later start without
        // the default flag.
        this.valueRulesMap.setAllDefault(defaultValueDefinition);
    }

    /**
     * Returns transient flag
     * 
     * @return the isTransient flag
     */
    public boolean isTransient() {

        return this.isTransient;
    }

    /**
     * Sets the current transient flag.
     * 
     * @param isTransient
     *            the isTransient flag to set
     * 
     * @return old transient flag
     */
    public boolean setTransient(boolean isTransient) {

        boolean oldTransient = this.isTransient;
        this.isTransient = isTransient;
        return oldTransient;
    }

    /**
     * Detects if this is a system value definition bundle.
     * 
     * @return true if it is a system value definition bundle
     */
    public boolean isSystem() {

        return this.isSystem;
    }

    /**
     * Sets the system value definition bundle flag for this instance.
     * 
     * @param isSystem
     *            the value which represents the system flag
     */
    public void setSystem(boolean isSystem) {

        this.isSystem = isSystem;
    }

    /**
     * Sets a map of value definition rules to value definition bundle.
     * Following valid rules are: "required","optional","response","default"
     * 
     * @param valueRulesStringMap
     *            the value definition rules map
     */
    public void setValueRulesStringMap(Map<VName, String[]> valueRulesStringMap) {

        // Each entry replaces the whole rules object for its name, so flags set earlier on that
        // name are lost. The names do not have to belong to definitions in this bundle.
        Iterator<Map.Entry<VName, String[]>> iter = valueRulesStringMap.entrySet().iterator();
        while (iter.hasNext()) {

            @SuppressWarnings("rawtypes")
            Map.Entry entry = (Map.Entry) iter.next();

            VName name = (VName) entry.getKey();
            String[] valueRulesArray = (String[]) entry.getValue();
            ValueRules valueRules = new ValueRules();

            // An empty array still stores an empty ValueRules, which clears any earlier flags for
            // that name.
            for (String valueRulesString : valueRulesArray) {

                setValueRules(valueRules, valueRulesString);
            }
            this.valueRulesMap.addValueRules(name, valueRules);
        }
    }

    /**
     * Set the priority of the value definition bundle which specifies the
     * importance of this bundle.
     * 
     * @param priority
     *            the priority represented in an integer
     */
    public void setPriorityAsString(String priority) {

        // A null or empty string leaves the priority unchanged.
        if (priority == null || priority.isEmpty()) {
            return;
        }
        try {
            this.priority = Integer.parseInt(priority);
        } catch (NumberFormatException ex) {
            // On a value that is not a number, the previous priority is kept and only a log entry
            // is written.
            LOGGER.error("priority " + priority + " is not a number");
        }
    }

    /**
     * Returns the priority of this value definition bundle
     * 
     * @return the priority of this value definition bundle
     */
    public int getPriority() {

        return priority;
    }

    /**
     * Sets the priority of this value definition bundle
     * 
     * @param priority
     *            the priority of this value definition bundle
     */
    public void setPriority(int priority) {

        this.priority = priority;
    }

    /**
     * This only ever sets flags to true. Unknown strings are ignored, and String.equals can still
     * match DEFAULT even though DEFAULT is declared as Object.
     */
    private void setValueRules(ValueRules valueRules, String valueRulesString) {

        if (valueRulesString.equals(ValueRules.REQUIRED)) {
            valueRules.setRequired(true);
        } else if (valueRulesString.equals(ValueRules.OPTIONAL)) {
            valueRules.setOptional(true);
        } else if (valueRulesString.equals(ValueRules.RESPONSE)) {
            valueRules.setResponse(true);
        } else if (valueRulesString.equals(ValueRules.DEFAULT)) {
            valueRules.setDefault(true);
        }

    }

    public void setSource(SourceType source) {
        // setSource is called on the stored definition objects themselves, so the change persists
        // inside this bundle.
        for (ValueDefinition valueDefinition : getValueDefinitions()) {
            valueDefinition.setSource(source);
        }        
    }

}
