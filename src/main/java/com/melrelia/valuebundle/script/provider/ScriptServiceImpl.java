/*
 * OSGi component that builds a script of the requested type, compiles it, and keeps it in a
 * name-keyed concurrent map, so later lookups by name return that same instance. Groovy gets its
 * own implementation, and every other type goes through a javax.script engine.
 */
package com.melrelia.valuebundle.script.provider;

import com.melrelia.valuebundle.script.api.CausetreeScript;
import com.melrelia.valuebundle.script.api.ScriptException;
import com.melrelia.valuebundle.script.api.ScriptService;
import com.melrelia.valuebundle.script.api.ScriptType;
import com.melrelia.valuebundle.script.provider.groovy.GroovyScript;
import com.melrelia.valuebundle.script.provider.javax.JavaScriptEngineScript;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.service.component.annotations.Component;

/**
 * Creates, compiles and registers script objects by name.
 */
@Component(name = "com.melrelia.valuebundle.script")
public class ScriptServiceImpl implements ScriptService {

	/**
	 * ConcurrentHashMap refuses null keys, so names must be non-null for both registration and
	 * lookup.
	 */
	private Map<String, CausetreeScript> scripts = new ConcurrentHashMap<String, CausetreeScript>();


	@Override
	public CausetreeScript getScript(String name) {
		return scripts.get(name);
	}

	@Override
	public CausetreeScript getScript(ScriptType scriptType, String name, String scriptString) throws ScriptException {
		return getScript(scriptType, name, scriptString, null);
	}

	@Override
	public CausetreeScript getScript(ScriptType scriptType, String name, String scriptString, Properties props) throws ScriptException {
		CausetreeScript causetreeScript = null;

		// scriptType must not be null, since equals is called on it; props reach only the Groovy
		// implementation.
		if (scriptType.equals(ScriptType.GROOVY)) {
			causetreeScript = new GroovyScript(name, props);
		} else {

			try {
				causetreeScript = new JavaScriptEngineScript(scriptType, name);
			} catch (javax.script.ScriptException ex) {
				throw new ScriptException("ScriptException by init Java Script Engine", ex);
			}
		}

		// Compiling before the put means a script that fails to compile is never registered, while
		// a new script under an existing name replaces the old entry.
		if (causetreeScript != null) {
			causetreeScript.compile(scriptString);
			scripts.put(name, causetreeScript);
		}
		return causetreeScript;
	}

}
