/*
 * Script-facing view of one ValueBundleCollection, which the javax.script runner puts into the
 * engine scope to give scripts get, set and has operations by plain bundle and value names. It
 * mirrors ScriptContext and converts strings to VName on each call. Only setValueAsString differs:
 * it parses through the three-argument ValueType.getSerializable directly.
 */
package com.melrelia.valuebundle.script.provider.javax;

import com.melrelia.valuebundle.core.VName;
import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.core.ValueException;
import com.melrelia.valuebundle.core.ValueType;
import com.melrelia.valuebundle.core.ValueTypeException;

import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Passes as a parameter over the scripts for access to value bundle.
 *
 */
public class ValueBundleWrapper {

	private ValueBundleCollection valueBundleCollection;

	public ValueBundleWrapper(ValueBundleCollection valueBundleCollection) {
		this.valueBundleCollection = valueBundleCollection;
		setSecurity();
	}

	// Clears the accessible flag on the fields and public methods of this class.
	private void setSecurity() {
		Field[] f = ValueBundleWrapper.class.getDeclaredFields();
		AccessibleObject.setAccessible(f, false);

		Method m[] = ValueBundleWrapper.class.getMethods();
		AccessibleObject.setAccessible(m, false);
	}

	/**
	 * A name that VName rejects raises ValueException before any lookup.
	 */
	public Serializable getValue(String bundleName, String valueName) throws ValueException {
		return valueBundleCollection.getValue(new VName(bundleName), new VName(valueName));
	}

	public String getValueAsString(String bundleName, String valueName) throws ValueException, ValueTypeException {
		Serializable value = getValue(bundleName, valueName);
		return ValueType.getValueAsString(value);
	}

	/**
	 * Returns whatever the collection's setValue returns for these names.
	 */
	public Serializable setValue(String bundleName, String valueName, Serializable value)
			throws ValueException, ValueTypeException {
		return valueBundleCollection.setValue(new VName(bundleName), new VName(valueName), value);
	}
	
	/**
	 * Takes VName keys directly. The type name, array flag and text go to ValueType in one call,
	 * and the collection's return value is dropped.
	 */
	public void setValueAsString(VName bundleName, VName valueName, String type, boolean isArrayValue, String valueString)
			throws ValueException, ValueTypeException{
		Serializable value = ValueType.getSerializable(type,isArrayValue, valueString);
		valueBundleCollection.setValue(bundleName, valueName, value);
	}

	/**
	 * One try covers both conversions and the lookup, so any ValueException, whether from a bad
	 * name or from the collection, yields false.
	 */
	public boolean hasValue(String bundleName, String valueName) {
		VName bundleVName = null;
		VName valueVName = null;
		try {
			bundleVName = new VName(bundleName);
			valueVName = new VName(valueName);
			return valueBundleCollection.hasValue(bundleVName, valueVName);
		} catch (ValueException ex) {
			return false;
		}
	}

	/**
	 * Only the name conversion is guarded; the bundle lookup runs outside the try.
	 */
	public boolean has(String bundleName) {
		VName bundleVName = null;
		try {
			bundleVName = new VName(bundleName);
		} catch (ValueException ex) {
			return false;
		}
		return valueBundleCollection.hasValueBundle(bundleVName);
	}
}
