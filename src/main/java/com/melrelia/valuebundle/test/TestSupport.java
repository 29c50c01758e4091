package com.melrelia.valuebundle.test;

import com.melrelia.common.utils.SourceType;
import com.melrelia.valuebundle.core.TestGenerator;
import com.melrelia.valuebundle.core.VName;
import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.core.ValueDefinition;
import com.melrelia.valuebundle.core.ValueDefinitionBundle;
import com.melrelia.valuebundle.core.ValueType;

import java.net.URI;
import java.util.Collections;

import org.junit.Assert;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Services of the running framework, and the collection the tests send through them.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Waits until the framework registers the service and at least count services of that class.
	 */
	public static <T> T getService(Class<T> clazz, int count) throws InterruptedException {
		// FrameworkUtil.getBundle gives null when this class is not loaded from a bundle, so this
		// only works inside a running OSGi framework.
		BundleContext context = FrameworkUtil.getBundle(TestSupport.class).getBundleContext();
		ServiceTracker<T, T> tracker = new ServiceTracker<>(context, clazz, null);
		tracker.open();
		// Waits at most 10 s; if no service arrives, null is returned.
		T service = tracker.waitForService(10000L);
		// Polls at most 100 times 100 ms, about 10 s more. The service is returned even when count
		// is never reached.
		for (int c = 0; c < 100 && tracker.size() < count; c++) {
			Thread.sleep(100);
		}
		return service;
	}

	/**
	 * Two bundles of TestGenerator's 24 types, bundles in groups (plant/a/x, plant/b/y) and not
	 * (z), each with the grouped value g1/v1 that is required and holds a URI with an entity.
	 */
	public static ValueBundleCollection buildCollection() throws Exception {
		ValueBundleCollection collection = TestGenerator.buildTestValueBundleCollection("t", 2);
		for (String bundleName : new String[] { "plant/a/x", "plant/b/y", "z" }) {
			collection.addValue(bundleName, "g1/v1", URI.create("http://host/p?a=1&b=2"));
			collection.getValueDefinitionBundle(new VName(bundleName)).setValueRulesStringMap(
					Collections.singletonMap(new VName("g1/v1"), new String[] { "required" }));
		}
		collection.setSource(SourceType.file);
		return collection;
	}

	/**
	 * Checks the bundle names, value names, types, array flags and values; and the sources when
	 * source is null, otherwise that every value has that source.
	 */
	public static void assertSameValues(ValueBundleCollection expected, ValueBundleCollection actual, SourceType source)
			throws Exception {
		Assert.assertNotNull("collection", actual);
		// Only the counts are compared here; the loop below looks up each expected bundle by name.
		Assert.assertEquals(expected.getValueBundleNames().size(), actual.getValueBundleNames().size());
		for (ValueDefinitionBundle bundle : expected.getValueDefinitionBundles()) {
			ValueDefinitionBundle actualBundle = actual.getValueDefinitionBundle(bundle.getName());
			Assert.assertNotNull("bundle " + bundle.getName(), actualBundle);
			Assert.assertEquals(bundle.getValueDefinitionNames(), actualBundle.getValueDefinitionNames());
			for (ValueDefinition definition : bundle.getValueDefinitions()) {
				ValueDefinition actualDefinition = actualBundle.getValueDefinition(definition.getName());
				String where = bundle.getName() + ":" + definition.getName();
				Assert.assertEquals(where, definition.getType(), actualDefinition.getType());
				Assert.assertEquals(where, definition.isArray(), actualDefinition.isArray());
				// A null source means each definition's own source is expected.
				Assert.assertEquals(where, source == null ? definition.getSource() : source, actualDefinition.getSource());
				// Values are compared by their text form, so array values match by content; equals
				// on Java arrays compares identity.
				Assert.assertEquals(where, ValueType.getValueAsString(expected.getValue(bundle, definition)),
						ValueType.getValueAsString(actual.getValue(actualBundle, actualDefinition)));
			}
		}
	}
}
