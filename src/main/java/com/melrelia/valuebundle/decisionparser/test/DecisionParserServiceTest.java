/*
 * Runs inside an OSGi framework, looks up the DecisionParserService through a ServiceTracker and
 * checks evaluate results against a fixed collection of three boolean values. Each service test
 * first calls getService, which keeps its tracker in a field that the After method closes, so no
 * tracker outlives its test.
 */
package com.melrelia.valuebundle.decisionparser.test;

import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.core.ValueException;
import com.melrelia.valuebundle.core.ValueTypeException;
import com.melrelia.valuebundle.decisionparser.api.DecisionParserService;
import com.melrelia.valuebundle.decisionparser.api.DecisionParserServiceException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

@SuppressWarnings({"rawtypes","unchecked"})
public class DecisionParserServiceTest {

	// JUnit creates a new instance for each test, so the context is looked up again every time.
	private final BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
	
	private DecisionParserService service;
	
	// The tracker of the last getService call, closed after each test.
	private ServiceTracker tracker;
	
	@After
	public void closeTracker() {
		// The tracker stays null for tests such as testSystem that never call getService.
		if (tracker != null) {
			tracker.close();
		}
	}
	
	@Test
	public void testSystem() throws Exception {
		Assert.assertNotNull(context);
	}

	@Test
	public void test_service() throws Exception{
		try {
			
			service = getService(DecisionParserService.class);

			Assert.assertNotNull("DecisionParserService", service);
			
			// With the values below, value1 true OR value2 false gives true, and true XOR
			// bundle2:value1 true gives false.
			String expression = "(bundle1:value1 OR bundle1:value2) XOR bundle2:value1";
			
			ValueBundleCollection values = buildValueBundles();
			
			boolean result = service.evaluate(values, expression);
			
			Assert.assertFalse(result);
			
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}
	
	@Test
	public void test_lone_variable() throws Exception {
		service = getService(DecisionParserService.class);

		Assert.assertTrue(service.evaluate(buildValueBundles(), "bundle1:value1"));
		Assert.assertFalse(service.evaluate(buildValueBundles(), "bundle1:value2"));
	}

	@Test
	public void test_unknown_literal() throws Exception {
		service = getService(DecisionParserService.class);

		// The third case expects refusal even though its other operand is true, so evaluation must
		// not stop at a known true term.
		for (String expression : new String[] { "bundle1:value1 AND maybe", "bundle9:value1", "bundle1:value9 OR bundle1:value1" }) {
			try {
				service.evaluate(buildValueBundles(), expression);
				Assert.fail(expression);
			} catch (DecisionParserServiceException expected) {
				// unknown bundles, values and literals are refused
			}
		}
	}

	private ValueBundleCollection buildValueBundles() {
		
		ValueBundleCollection values = new ValueBundleCollection();
		
		try {
			
			// bundle1:value1 and bundle2:value1 are true and bundle1:value2 is false; every
			// expected result in these tests follows from these entries.
			values.addValue("bundle1", "value1", true);
			values.addValue("bundle1", "value2", false);
			values.addValue("bundle2", "value1", true);
		
		} catch(ValueException ex) {
			ex.printStackTrace();
		} catch(ValueTypeException ex) {
			ex.printStackTrace();
		}
		return values;
	}
	
	// Waits up to three seconds for the service to become available
	private <T> T getService(Class<T> clazz) throws InterruptedException {
		// With no customizer, the tracker hands back the registered service object itself, which
		// is cast to T.
		tracker = new ServiceTracker(context, clazz, null);
		tracker.open();
		return (T) tracker.waitForService(3000L);
	}

}
