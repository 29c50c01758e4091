/*
 * Runs one small script per script type through the script service and checks both what the script
 * returns and what it changed in the collection. The collection is bound as vbc, and the property
 * suffix becomes a script variable.
 */
package com.melrelia.valuebundle.script.test;

import com.melrelia.valuebundle.core.TestGenerator;
import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.script.api.CausetreeScript;
import com.melrelia.valuebundle.script.api.ScriptService;
import com.melrelia.valuebundle.script.api.ScriptType;
import com.melrelia.valuebundle.test.TestSupport;

import java.util.Properties;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ScriptServiceTest {

	private ScriptService service;
	private ValueBundleCollection collection;
	private Properties properties;

	@Before
	public void setUp() throws Exception {
		service = TestSupport.getService(ScriptService.class, 1);
		Assert.assertNotNull("ScriptService", service);
		// One generated bundle, bundle-s-0; the tests expect the text of its value-2 to be
		// Long.MAX_VALUE.
		collection = TestGenerator.buildTestValueBundleCollection("s", 1);
		properties = new Properties();
		properties.setProperty("suffix", "-changed");
	}

	@Test
	public void groovy() throws Exception {
		// VName is reached through the class loader of the bound collection. The script adds
		// suffix to value-0, sets value-1 as an int from the text 7, and returns value-2's text
		// when both has checks pass.
		String script = "def name = vbc.class.classLoader.loadClass('com.melrelia.valuebundle.core.VName')\n"
				+ "vbc.setValue('bundle-s-0', 'value-0', vbc.getValue('bundle-s-0', 'value-0') + suffix)\n"
				+ "vbc.setValueAsString(name.newInstance('bundle-s-0'), name.newInstance('value-1'), 'int', false, '7')\n"
				+ "vbc.has('bundle-s-0') && vbc.hasValue('bundle-s-0', 'value-1') ? vbc.getValueAsString('bundle-s-0', 'value-2') : 'missing'";
		// The returned script is not kept: the test looks it up again by name to check that
		// getScript registered it.
		service.getScript(ScriptType.GROOVY, "groovy-script", script);

		CausetreeScript registered = service.getScript("groovy-script");
		Assert.assertEquals(String.valueOf(Long.MAX_VALUE), registered.run("vbc", collection, properties));
		Assert.assertEquals("string-changed", collection.getValue("bundle-s-0", "value-0"));
		// The text 7 was set with type int, so the stored value equals the Integer 7.
		Assert.assertEquals(7, collection.getValue("bundle-s-0", "value-1"));
	}

	@Test
	public void nashorn() throws Exception {
		String script = "vbc.setValue('bundle-s-0', 'value-0', suffix);"
				+ "vbc.has('bundle-s-0') && vbc.hasValue('bundle-s-0', 'value-0') ? vbc.getValueAsString('bundle-s-0', 'value-2') : 'missing'";
		CausetreeScript compiled = service.getScript(ScriptType.NASHORN, "nashorn-script", script);

		Assert.assertEquals(String.valueOf(Long.MAX_VALUE), compiled.run("vbc", collection, properties));
		Assert.assertEquals("-changed", collection.getValue("bundle-s-0", "value-0"));
	}

	@Test
	public void javacode() throws Exception {
		// The Java form declares public fields named after the bindings, vbc and suffix, plus a
		// run method whose result is returned; because the fields are typed Object, it calls
		// getValueAsString by reflection.
		String script = "public class Script {\n"
				+ "  public Object vbc;\n"
				+ "  public Object suffix;\n"
				+ "  public Object run() throws Exception {\n"
				+ "    return vbc.getClass().getMethod(\"getValueAsString\", String.class, String.class)"
				+ ".invoke(vbc, \"bundle-s-0\", \"value-2\") + (String) suffix;\n"
				+ "  }\n"
				+ "}\n";
		CausetreeScript compiled = service.getScript(ScriptType.JAVACODE, "javacode-script", script);

		Assert.assertEquals(Long.MAX_VALUE + "-changed", compiled.run("vbc", collection, properties));
	}
}
