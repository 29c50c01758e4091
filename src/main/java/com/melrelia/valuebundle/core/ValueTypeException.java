/*
 * Checked exception raised when a value or type name cannot be converted; it records the ValueType
 * involved, or null when no type could be resolved.
 */
package com.melrelia.valuebundle.core;

public class ValueTypeException extends Exception {

    private ValueType valueType = null;
	private static final long serialVersionUID = -3993626838438316451L;

	public ValueTypeException(ValueType valueType,String message, Throwable t) {
		super(message, t);
		this.valueType=valueType;
	}

	public ValueTypeException(ValueType valueType,String message,String pluginId) {
		super(message);
		this.valueType=valueType;
	}
	
	public ValueTypeException(ValueType valueType,String message) {
		super(message);
		this.valueType=valueType;
	}
	
	public synchronized ValueType getValueType(){
		return valueType;
	}

}
