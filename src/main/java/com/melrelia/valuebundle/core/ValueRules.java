package com.melrelia.valuebundle.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Four independent flags for one value definition. Nothing stops a rules object from being both
 * required and optional.
 */
public class ValueRules {

    public static final String REQUIRED = "required";
    public static final String OPTIONAL = "optional";
    public static final String RESPONSE = "response";
    /**
     * Declared as Object, unlike the other three constants, so it cannot be used where a String is
     * expected.
     */
    public static final Object DEFAULT = "default";

    private boolean defaultValue;
    private boolean required;
    private boolean optional;
    private boolean response;

    public ValueRules() {
        // do not define any value rules flags
    }

    public ValueRules(boolean defaultValue, boolean required, boolean optional, boolean response) {

        this.defaultValue = defaultValue;
        this.required = required;
        this.optional = optional;
        this.response = response;
    }

    /**
     * @return the default
     */
    public boolean isDefault() {

        return this.defaultValue;
    }

    /**
     * Sets the default flag.
     * 
     * @param defaultValue
     *            the defaultValue to set
     */
    public void setDefault(boolean defaultValue) {

        this.defaultValue = defaultValue;
    }

    /**
     * @return the required
     */
    public boolean isRequired() {

        return this.required;
    }

    /**
     * Sets the required attribute.
     * 
     * @param required
     *            the required to set
     */
    public void setRequired(boolean required) {

        this.required = required;
    }

    /**
     * @return the optional
     */
    public boolean isOptional() {

        return this.optional;
    }

    /**
     * Sets the optional attribute.
     * 
     * @param optional
     *            the optional to set
     */
    public void setOptional(boolean optional) {

        this.optional = optional;
    }

    /**
     * @return the response
     */
    public boolean isResponse() {

        return this.response;
    }

    /**
     * Sets the response for the specified ValueDefinition object.
     * 
     * @param response
     *            the response to set
     */
    public void setResponse(boolean response) {

        this.response = response;
    }

    /**
     * hashCode is not overridden, so equal rules objects can still produce different hash codes.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ValueRules other = (ValueRules) obj;
        if (this.defaultValue != other.defaultValue)
            return false;
        if (this.optional != other.optional)
            return false;
        if (this.required != other.required)
            return false;
        if (this.response != other.response)
            return false;
        return true;
    }

    @Override
    public String toString() {

        /* getting the valueDefinition rules set for this object instance */
        List<String> result = new ArrayList<String>();
        // The output uses a fixed order: required, optional, response, default. A rules object
        // with no flags set gives an empty string.
        if (this.required) {
            result.add("required");
        }
        if (this.optional) {
            result.add("optional");
        }
        if (this.response) {
            result.add("response");
        }
        if (this.defaultValue) {
            result.add("default");
        }
        /* convert list to a human readable string */
        String resultString = "";
        if (!result.isEmpty()) {
            // The loop writes every entry except the last followed by a comma. With required and
            // default set, the result is "required,default".
            int last = result.size() - 1;
            for (int c = 0; c < last; c++) {
                String s = result.get(c);
                resultString += s + ",";
            }
            resultString += result.get(last);
        }
        return resultString;
    }

    /**
     * Returns a copy of the current ValueRules object.
     * 
     * @return a ValueRules object.
     */
    public ValueRules copy() {

        return new ValueRules(this.defaultValue, this.required, this.optional, this.response);
    }
}
