/*
 * Runs a script through the javax.script engine whose name the ScriptType supplies. compile keeps
 * the source and, when the engine is Compilable, also a CompiledScript. run puts each collection
 * as a ValueBundleWrapper and each property as a string into the engine scope, then evaluates the
 * compiled form or, failing that, the raw source. The engine and its bindings persist across runs,
 * so values left by one run stay until they are replaced.
 */
package com.melrelia.valuebundle.script.provider.javax;

import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.script.api.CausetreeScript;
import com.melrelia.valuebundle.script.api.ScriptType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Covers a script object run by a javax.script.ScriptEngine. 
 * 
 */

public class JavaScriptEngineScript implements CausetreeScript {

	private static final Logger logger = LoggerFactory.getLogger(JavaScriptEngineScript.class);

	private ScriptType scriptType;
	private String name;
	private String scriptString;
	private CompiledScript compiled;
	private ScriptEngine engine;

	/**
	 * Constructor of a script with access to the ScriptEngine named by the script type.
	 */
	public JavaScriptEngineScript(ScriptType scriptType, String name) throws ScriptException {
		this.scriptType = scriptType;
		this.name = name;

		// Creates a fresh manager for each script; the debug loop only logs the names of the
		// engine factories it found.
		ScriptEngineManager manager = new ScriptEngineManager();

		List<ScriptEngineFactory> engineFactories = manager.getEngineFactories();
		if (logger.isDebugEnabled()) {
			for (ScriptEngineFactory factory : engineFactories) {
				logger.debug("implemented factory: " + factory.getEngineName());
			}
		}

		engine = manager.getEngineByName(scriptType.getName());

		// An unknown engine name fails construction with a javax ScriptException, which the
		// service wraps in the API exception.
		if (engine == null) {
			throw new ScriptException("ScriptEngine '" + scriptType.getName() + "' is not integrated!");
		}

	}

	@Override
	public void compile(String scriptString) throws com.melrelia.valuebundle.script.api.ScriptException {
		// Stored first because non-Compilable engines later evaluate this string directly.
		this.scriptString = scriptString;

		// Only engines implementing Compilable precompile the script.
		if (engine instanceof Compilable) {
			
			try {
				compiled = ((Compilable) engine).compile(scriptString);
			} catch (ScriptException ex) {
				throw new com.melrelia.valuebundle.script.api.ScriptException("ScriptException by compile script", ex);
			}
		}
	}

	@Override
	public Object run(String name, ValueBundleCollection valueBundleCollection, Properties properties) throws com.melrelia.valuebundle.script.api.ScriptException  {
		Map<String, ValueBundleCollection> valueBundlesMap = new HashMap<String, ValueBundleCollection>();
		// The single collection goes in under the given name, which shadows the name field.
		valueBundlesMap.put(name, valueBundleCollection);
		return run(valueBundlesMap, properties);
	}

	@Override
	public Object run(Map<String, ValueBundleCollection> valueBundleCollectionMap, Properties properties) throws com.melrelia.valuebundle.script.api.ScriptException {
		if (engine == null)
			return null;

		ScriptContext scriptContext = engine.getContext();

		Bindings bindings = scriptContext.getBindings(javax.script.ScriptContext.ENGINE_SCOPE);
		for (Map.Entry<String, ValueBundleCollection> entry : valueBundleCollectionMap.entrySet()) {
			ValueBundleWrapper wrapper = new ValueBundleWrapper(entry.getValue());
			bindings.put(entry.getKey(), wrapper);
		}
		// Properties go in after the wrappers through engine.put, which writes the same engine
		// scope, so a clashing key replaces the wrapper with the string.
		if (properties != null) {
			addProperties(engine, properties);
		}

		// For a non-Compilable engine this compile runs on every run and leaves compiled null, so
		// evaluation falls back to the stored source.
		if (compiled == null) {
			compile(scriptString);
		}

		try {
			// An engine without precompilation evaluates the script string itself.
			if (compiled == null) {
				return engine.eval(scriptString);
			}
			return compiled.eval();
		} catch (ScriptException ex) {
			// Evaluation errors are logged and passed on to the caller.
			logger.error("ScriptException by eval script", ex);
			throw new com.melrelia.valuebundle.script.api.ScriptException("ScriptException by eval script", ex);
		}
	}
	
	@Override
	public ScriptType getScriptType() {
		return scriptType;
	}

	@Override
	public String getScriptName() {
		return name;
	}

	@Override
	public String getScriptString() {
		return scriptString;
	}

	@Override
	public boolean isCompiled() {
		// Returns false for engines without Compilable even after compile, since only a
		// CompiledScript counts.
		if (compiled != null)
			return true;
		return false;
	}

	private void addProperties(ScriptEngine engine, Properties properties) {
		for (String key : properties.stringPropertyNames()) {
			engine.put(key, properties.getProperty(key));
		}
	}

}
