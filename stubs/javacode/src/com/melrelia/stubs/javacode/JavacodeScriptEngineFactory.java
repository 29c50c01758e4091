/*
 * Stand-in: no served script engine bears the name "javacode", which ScriptType.JAVACODE asks
 * for. This factory gives that name to the served java-scriptengine (ch.obermuhlner), which does
 * all the work: it compiles a public class and runs its one public no-argument method, after
 * copying each binding into the public field of the same name.
 */
package com.melrelia.stubs.javacode;

import java.util.List;

import ch.obermuhlner.scriptengine.java.JavaScriptEngineFactory;

public class JavacodeScriptEngineFactory extends JavaScriptEngineFactory {

	@Override
	public List<String> getNames() {
		// The base factory's own names are not kept.
		return List.of("javacode");
	}
}
