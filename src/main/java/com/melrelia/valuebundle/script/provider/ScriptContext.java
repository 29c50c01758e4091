/*
 * Script-facing view of one ValueBundleCollection, which the Groovy runner binds as a variable so
 * a script can read and write values by plain bundle and value names. String names become VName
 * keys on each call, and reads and writes pass straight to the collection. The two has-checks turn
 * a ValueException into false instead of throwing it.
 */
package com.melrelia.valuebundle.script.provider;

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
public class ScriptContext {

	private ValueBundleCollection valueBundleCollection;

	public ScriptContext(ValueBundleCollection valueBundleCollection) {
		this.valueBundleCollection = valueBundleCollection;
		setSecurity();
	}

	// Clears the accessible flag on the fields and public methods of this class.
	private void setSecurity() {
		Field[] f = ScriptContext.class.getDeclaredFields();
		AccessibleObject.setAccessible(f, false);

		Method m[] = ScriptContext.class.getMethods();
		AccessibleObject.setAccessible(m, false);
	}

	/**
	 * Builds VName keys from both strings, so a name that VName rejects raises ValueException
	 * before any lookup runs.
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
	 * Unlike the other methods, this takes ready-made VName keys. The type name and array flag
	 * pick a ValueType, which parses valueString into the stored value, and the collection's
	 * return value is dropped.
	 */
	public void setValueAsString(VName bundleName, VName valueName, String type, boolean isArrayValue, String valueString)
			throws ValueException, ValueTypeException{
		ValueType valueType = ValueType.getType(type, isArrayValue);
		Serializable value = ValueType.getSerializable(valueType, valueString);
		valueBundleCollection.setValue(bundleName, valueName, value);
	}

	/**
	 * Both name conversions and the lookup share one try, so a ValueException from either a bad
	 * name or the collection gives false.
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
	 * Only the name conversion is guarded; the bundle lookup itself runs outside the try.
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
