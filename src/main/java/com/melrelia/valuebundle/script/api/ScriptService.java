/*
 * Service that builds and compiles a script of a given type under a name, or looks up a script
 * already registered under that name.
 */
package com.melrelia.valuebundle.script.api;

import java.util.Properties;

import org.osgi.annotation.versioning.ProviderType;

/**
 * Covers creating of script. 
 */
 @ProviderType
public interface ScriptService {

	CausetreeScript getScript(String name);

	CausetreeScript getScript(ScriptType scriptType, String name, String scriptString) throws ScriptException;

	CausetreeScript getScript(ScriptType scriptType, String name, String scriptString, Properties props) throws ScriptException;


}
