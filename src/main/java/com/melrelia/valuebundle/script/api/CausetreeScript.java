/*
 * Contract for a named script of one ScriptType, whose source string is compiled and then run
 * against value bundle collections keyed by name, plus optional properties.
 */
package com.melrelia.valuebundle.script.api;

import com.melrelia.valuebundle.core.ValueBundleCollection;

import java.util.Map;
import java.util.Properties;

/**
 * Covers a script.
 * 
 */
public interface CausetreeScript {
	
	String getScriptString();

	boolean isCompiled();

	void compile(String scriptString) throws ScriptException;

	Object run(Map<String, ValueBundleCollection> valueBundleCollectionMap, Properties properties) throws ScriptException;

	Object run(String name, ValueBundleCollection valueBundleCollection, Properties properties) throws ScriptException;

	ScriptType getScriptType();

	String getScriptName();
}
