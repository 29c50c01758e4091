/*
 * Checks that ScriptServiceImpl rejects a script it cannot build, whether the engine is missing or
 * the source fails to compile, and that nothing is then stored under that script's name.
 */
package com.melrelia.valuebundle.script.provider;

import com.melrelia.valuebundle.script.api.ScriptException;
import com.melrelia.valuebundle.script.api.ScriptType;

import org.junit.Assert;
import org.junit.Test;

public class ScriptServiceImplTest {

	@Test
	public void failedScriptsAreNotRegistered() {
		ScriptServiceImpl service = new ScriptServiceImpl();
		// no "javacode" engine is on the class path of the unit tests
		String[][] cases = { { "JAVACODE", "public class A {}" }, { "GROOVY", "def x = (" } };
		for (String[] c : cases) {
			try {
				service.getScript(ScriptType.valueOf(c[0]), c[0], c[1]);
				Assert.fail(c[0]);
			} catch (ScriptException expected) {
				// The failed call must leave no script behind under that name.
				Assert.assertNull(service.getScript(c[0]));
			}
		}
	}
}
