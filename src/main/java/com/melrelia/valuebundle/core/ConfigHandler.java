package com.melrelia.valuebundle.core;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle the values of a configuration. This include the current, the default 
 * and the vaild value.
 *
 */
public class ConfigHandler  {
	
	/**
	 * Logger
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigHandler.class);
	
	
	/**
	 * The map contains all message definitions used by this config hierarchy.
	 */
	private ValueDefinitionBundleMap messageDefinitionMap = new ValueDefinitionBundleMap();
	
	/**
	 * Container for the {@link ValueBundleCollection} passed to the constructor.
	 * the valueBundleCollection can't be null
	 */
	private ValueBundleCollection staticValueBundleCollection = new ValueBundleCollection();
	
	/**
	 * Container for the {@link ValueBundleCollection} set at 
	 * {@link ConfigHandler#setValueBundleCollection(ValueBundleCollection)}.
	 */
	private ValueBundleCollection configValueBundleCollection = new ValueBundleCollection();	
	
	/**
	 * Create a new {@link ConfigHandler} with an {@link ValueBundleCollection} that 
	 * hold the valid values and an {@link ValueDefinitionBundleMap} to be able to start a 
	 * new {@link ValueContext} in an later process.
	 * 
	 * @param valueBundleCollection the SetPointBundleCollection from a configuration file
	 * @param messageDefinitionMap the MessageHandler ofthe configuration file
	 */
	public ConfigHandler(ValueBundleCollection valueBundleCollection, ValueDefinitionBundleMap messageDefinitionMap) {
		if(valueBundleCollection != null) {
			this.staticValueBundleCollection = valueBundleCollection;
		}
		
		if(messageDefinitionMap != null) {
			this.messageDefinitionMap = messageDefinitionMap;
		}
	}

	/**
	 * 
	 * @param messageName
	 * @return
	 */
	public boolean hasMessageDefinition(VName messageName) {
		return messageDefinitionMap
				.getValueDefinitionBundleNames()
					.contains(messageName);
	}
	
	/**
	 * Replace the config {@link ValueBundleCollection}, which holds all {@link ValueBundle}
	 * of the config level.
	 *
	 * @param bc
	 * @return a copy of the old config {@link ValueBundleCollection}
	 */
	public ValueBundleCollection setValueBundleCollection(ValueBundleCollection bc) {
		// save the old ValueBunldeCollection to post it before
		// we replace it with the new ValueBunldeCollection 
		ValueBundleCollection oldCollection = configValueBundleCollection.copy();
		
		configValueBundleCollection = bc;
    		
		return oldCollection;
	}
	
	/**
	 * The static {@link ValueBundleCollection} passed to the constructor. 
	 * 
	 * @return
	 */
	public ValueBundleCollection getStaticValueBundleCollection() {
		return staticValueBundleCollection;
	}
	
	/**
	 * this is the configChain valueBundleCollection that of the last {@link #setValueBundleCollection(ValueBundleCollection)}
	 */
	public ValueBundleCollection getValueBundleCollection() {
		return configValueBundleCollection;
	}
	
	/**
	 * 
	 * @param bundleName
	 * @param valueName
	 * @return
	 */
	public Serializable getValue(VName bundleName, VName valueName) {
		// Config values take precedence over static ones. A lookup error is logged and null is
		// returned, the same as "not found".
		Serializable s = null;
		try {
			// search config first
			s = configValueBundleCollection.getValue(bundleName, valueName);
			
			// if we didnt found it we search it in the static collection
			if(s == null) {
				s = staticValueBundleCollection.getValue(bundleName, valueName);
			}
		} catch (ValueException e) {
			LOGGER.error("ValueException", e);
		}
		return s;
	}
	
	/**
	 * 
	 * @param bundleName
	 * @param valueName
	 * @param value
	 * @return
	 */
	public Serializable setValue(VName bundleName, VName valueName, Serializable value) {
		try {
			return configValueBundleCollection.setValue(bundleName, valueName, value);
		} catch (ValueException e) {
			LOGGER.error("ValueException", e);
		} catch (ValueTypeException e) {
			LOGGER.error("ValueTypeException", e);
		}
		return null;
	}
	
	/**
	 * 
	 * @param bundleName
	 * @param valueName
	 * @param valueString
	 * @return
	 */
	public String setValueAsString(VName bundleName, VName valueName, String valueString) {
		// Definitions come from the static collection, but the value is written to the config
		// collection.
		ValueDefinitionBundle valueDefinitionBundle = staticValueBundleCollection.getValueDefinitionBundle(bundleName);
		
		// check if messageDefinition exist
		if(valueDefinitionBundle != null) {
			
			ValueDefinition valueDefinition = valueDefinitionBundle.getValueDefinition(valueName);
			
			// if valueDefinition exist 
			if(valueDefinition != null) {
				Serializable newValue = getValue(valueDefinition, valueString);
				
				if(newValue != null) {
					// Returns the old value as a string. A null old value (none set, or the set
					// failed) is passed on to getValueAsString.
					Serializable oldValue = setValue(bundleName, valueName, newValue);
					
					return getValueAsString(valueDefinition, oldValue);
				}	// no value
			}	// no valueDefinition
		} // no messageDefinition
		
		return null;
	}
	

	
	/**
	 * Check if there is a {@link Serializable} that match the bundleName and valueName
	 * 
	 * @param bundleName
	 * @param valueName
	 * @return
	 */
	public boolean hasValue(VName bundleName, VName valueName) {
		try {
			return this.configValueBundleCollection.hasValue(bundleName, valueName);
		} catch (ValueException e) {
			LOGGER.error("ValueException", e);
		}
		return false;
	}
	

	public boolean hasValueBundle(VName bundleName) {
		return this.configValueBundleCollection.hasValueBundle(bundleName);
	}

	/**
	 * 
	 * @param definitionBundleName
	 * @return
	 */
	public boolean hasValueDefinitionBundle(VName definitionBundleName) {
		return this.staticValueBundleCollection.hasValueDefinitionBundle(definitionBundleName);
	}
	
	/**
	 * Add a value as string, and return the old value as string. The value is parsed with the 
	 * {@link ValueDefinition} of the static {@link ValueBundleCollection}.
	 * <p/>
	 * If the {@link ValueDefinitionBundle} or {@link ValueDefinition} doesn't exist or the value 
	 * can't be parsed, <code>null</code> is returned.
	 *  
	 * @param bundleName id of a {@link ValueDefinitionBundle}
	 * @param valueName id of a {@link ValueDefinition}
	 * @param valueType string representation of {@link ValueType} 
	 * @param single array information of the value
	 * @param valueString the new value as string
	 * 
	 * @return old value as string
	 * 
	 */
	public String addValueAsString(VName bundleName, VName valueName, String valueType, boolean single, String valueString) {
		ValueDefinitionBundle valueDefinitionBundle = staticValueBundleCollection.getValueDefinitionBundle(bundleName);
		
		// if messageDefinition exist 
		if(valueDefinitionBundle != null) {
			
			ValueDefinition valueDefinition = valueDefinitionBundle.getValueDefinition(valueName);
			
			// if valueDefinition exist 
			if(valueDefinition != null) {
				Serializable newValue = getValue(valueDefinition, valueString);
				
				if(newValue != null) {
					Serializable oldValue = addValue(bundleName, valueName, newValue);
					
					return getValueAsString(valueDefinition, oldValue);
				}	// no value
			}	// no valueDefinition
		} // no messageDefinition
		
		return null;
	}


	/**
	 * 
	 * @param bundleName
	 * @param valueName
	 * @param value
	 * @return old value
	 */
	public Serializable addValue(VName bundleName, VName valueName, Serializable value) {
		try {
			return this.configValueBundleCollection.addValue(bundleName, valueName, value);
		} catch (ValueException e) {
			LOGGER.error("ValueException", e);
		} catch (ValueTypeException e) {
			LOGGER.error("ValueTypeException", e);
		}
		return null;
	}
	
	/**
	 * 
	 * @param bundleName
	 * @param valueName
	 * @return
	 */
	public Serializable deleteValue(VName bundleName, VName valueName) {
		try {
			return this.configValueBundleCollection.removeValue(bundleName, valueName);
		} catch (ValueException e) {
			LOGGER.error("ValueException", e);
		}
		return null;
	}

	
	/**
	 * 
	 * @param bundleName
	 * @return
	 */
	public ValueBundle deleteValueBundle(VName bundleName) {
		return this.configValueBundleCollection.removeValueBundle(bundleName);
	}
	
	/**
	 * Replace the config collection with an empty one.
	 * 
	 * @return a copy of the old config collection
	 */
	public ValueBundleCollection deleteValueBundleCollection() {
		ValueBundleCollection copy = this.configValueBundleCollection.copy();
		this.configValueBundleCollection = new ValueBundleCollection();
		return copy;
	}
	
	/**
	 * 
	 * @param definitionBundleName
	 * @param isTransient
	 * @return
	 */
	public boolean setValueDefinitionBundleTransient(VName definitionBundleName,	boolean isTransient) {
		// Looks up the config collection first, then the static one that holds the definitions; a
		// bundle in neither gives false.
		ValueDefinitionBundle vdb = this.configValueBundleCollection.getValueDefinitionBundle(definitionBundleName);
		if (vdb == null) {
			vdb = this.staticValueBundleCollection.getValueDefinitionBundle(definitionBundleName);
		}
		return vdb != null && vdb.setTransient(isTransient);
	}


	/**
	 * 
	 * @param valueBundle
	 * @return
	 */
	public boolean addValueBundle(ValueBundle valueBundle) {
		return this.configValueBundleCollection.addValueBundle(valueBundle);
	}

	/**
	 * 
	 * @return
	 */
	public ValueDefinitionBundleMap getMessageDefinitionMap() {
		return this.messageDefinitionMap;
	}

	/**
	 * Get the typed value by the the parameters of the definition and the the 
	 * string representation of the value.
	 * 
	 * @param valueDefinition
	 * @param valueString
	 * @return
	 */
	public static Serializable getValue(ValueDefinition valueDefinition, String valueString) {
		// Parse failures and a null valueString both return null, and callers treat null as "no
		// value".
		Serializable value = null;
		if(valueString == null) {
			LOGGER.error("value string is null");
			return value;
		} 
		
		try {
			value = ValueType.getSerializable(valueDefinition.getType(), valueString);
		} catch (ValueTypeException e) {
			LOGGER.error("ValueTypeException:", e);
		}
		
		return value;
	}
	
	/**
	 * 
	 * @param valueDefinition
	 * @param value
	 * @return
	 */
	public static String getValueAsString(ValueDefinition valueDefinition, Serializable value) {
		String valueAsString = null;
		
		// check definition
		if(valueDefinition == null) {
			LOGGER.error("ValueDefinition is null");
		}
		
		if(value == null) {
			LOGGER.warn("value of valueDefinition '" + valueDefinition.getName()+ "' is null");
		}
		
		
		// try to get the value
		try {
			valueAsString = ValueType.getValueAsString(value);
		} catch (ValueTypeException e) {
			LOGGER.error("ValueTypeException:", e);
			valueAsString = null;
		}

		return valueAsString;
	}
}
