/*
 * Runs Groovy source through one GroovyShell whose Binding lives as long as this object. The
 * constructor sets the class path and a scriptMathHelper variable, compile parses the source into
 * a Script, and run binds each collection as a ScriptContext and each property as a string before
 * executing it. Because the Binding is reused, variables set by one run stay visible in the next
 * until they are overwritten.
 */
package com.melrelia.valuebundle.script.provider.groovy;

import com.melrelia.common.utils.ScriptMathHelper;
import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.script.api.CausetreeScript;
import com.melrelia.valuebundle.script.api.ScriptException;
import com.melrelia.valuebundle.script.api.ScriptType;
import com.melrelia.valuebundle.script.provider.ScriptContext;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Covers a Groovy script object. 
 *
 */

public class GroovyScript implements CausetreeScript {

	private static final Logger LOGGER = LoggerFactory.getLogger(GroovyScript.class);

	private String scriptString;
	private String name;
	private boolean isCompiled;
	protected Script groovyScript;
	protected GroovyShell shell;
	protected Binding binding;
	protected CompilerConfiguration conf;

	private ScriptMathHelper scriptMathHelper; 
	
	/**
	 * Constructor of Groovy Script
	 * 
	 * @param name name to register, maybe null.
	 * @param props optional properties; "classpathes" holds a comma separated class path list.
	 */
	public GroovyScript(String name, Properties props) {
		this.name = name;

		conf = new CompilerConfiguration();
		// Starts from the configuration's default class path. A "classpathes" property replaces it
		// rather than adding to it and is split on commas without trimming, so "a.jar,b.jar" gives
		// two entries, while "a.jar, b.jar" keeps a leading space on the second.
		List<String> classPathList = conf.getClasspath();
		if(props != null){
			String classpathes = props.getProperty("classpathes");
			if(classpathes != null){
				classPathList = Arrays.asList(classpathes.split(","));
			}
		}
				
		conf.setClasspathList(classPathList);
		
		binding = new Binding();
		// The shell is built on the shared binding, so variables set on binding later are what the
		// parsed scripts see.
		shell = new GroovyShell(binding, conf);

		this.scriptMathHelper = new ScriptMathHelper();
		binding.setVariable("scriptMathHelper", scriptMathHelper);

	}

	/**
	 * A groovy script is parsed, before further will be done.
	 * 
	 * @param scriptString
	 */
	@Override
	public void compile(String scriptString) throws ScriptException {

		LOGGER.debug("compileScript()");

		// The source is stored before parsing, so a later run can retry it after a failed parse;
		// isCompiled is set only once parsing succeeds.
		this.scriptString = scriptString;

		try {
			if (shell != null) {
				if (scriptString != null) {
					groovyScript = shell.parse(scriptString);
					isCompiled = true;
				} else {
					throw new ScriptException("script string is null");
				}
			} else {
				throw new ScriptException("cannot compile, because shell is null");
			}
		} catch (CompilationFailedException ex) {
			throw new ScriptException("Failure by parsing groovy script at node:" + name, ex);
		}

	}

	@Override
	public Object run(String name, ValueBundleCollection valueBundleCollection, Properties properties)
			throws ScriptException {
		// The single collection is bound under the given name, which shadows the name field; error
		// messages in the map overload still use the field.
		Map<String, ValueBundleCollection> valueBundlesMap = new HashMap<String, ValueBundleCollection>();
		valueBundlesMap.put(name, valueBundleCollection);
		return run(valueBundlesMap, properties);
	}

	@Override
	public Object run(Map<String, ValueBundleCollection> valueBundleCollectionMap, Properties properties)
			throws ScriptException {

		LOGGER.debug("runScript");

		// If compile was never called, scriptString is still null and this throws "script string
		// is null".
		if (!isCompiled) {
			compile(scriptString);
		}

		Object object = null;
		try {
			if (groovyScript != null) {
				for (Map.Entry<String, ValueBundleCollection> entry : valueBundleCollectionMap.entrySet()) {
					ScriptContext scriptContext = new ScriptContext(entry.getValue());
					binding.setVariable(entry.getKey(), scriptContext);

				}
				// Properties are put as plain string variables next to the collections.
				if (properties != null) {
					// Properties are bound after the collections, so a property key equal to a
					// collection key replaces that ScriptContext with the string.
					for (String key : properties.stringPropertyNames()) {
						binding.setVariable(key, properties.getProperty(key));
					}
				}
				// Returns the value of the script's last evaluated expression; the branch without
				// a parsed script returns null.
				object = groovyScript.run();
				LOGGER.debug("after run script - object:" + object);
			} else {
				LOGGER.error("cannot run script, because groovy script is null");
			}

		} catch (Exception ex) {
			LOGGER.error("Exception at element:" + name, ex);
			throw new ScriptException("Exception at element:" + name, ex);
		}
		return object;
	}

	@Override
	public String getScriptString() {
		return scriptString;
	}

	@Override
	public boolean isCompiled() {
		return isCompiled;
	}

	@Override
	public ScriptType getScriptType() {
		return ScriptType.GROOVY;
	}

	@Override
	public String getScriptName() {
		return name;
	}

}
