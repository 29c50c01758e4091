/*
 * Round-trip tests of the formatter service, run inside the framework. Each test writes a
 * collection to XML or JSON text with getString, reads it back with getValueBundleCollection and
 * compares the result with TestSupport.assertSameValues. The typed form (last getString argument
 * false) is read back on its own, while the simple or raw form (true) is read against the caller's
 * definition bundles. setUp rebuilds the shared collection before every test, so a test that
 * changes it does not affect the others.
 */
package com.melrelia.valuebundle.formatter.test;

import com.melrelia.valuebundle.core.TestGenerator;
import com.melrelia.valuebundle.core.VName;
import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.core.ValueDefinitionBundle;
import com.melrelia.valuebundle.formatter.api.FormatterService;
import com.melrelia.valuebundle.formatter.api.FormatterServiceException;
import com.melrelia.valuebundle.formatter.api.FormatterType;
import com.melrelia.valuebundle.formatter.factory.api.FormatterFactory;
import com.melrelia.valuebundle.test.TestSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class FormatterServiceTest {

	private FormatterService service;
	private ValueBundleCollection collection;

	@Before
	public void setUp() throws Exception {
		// both factories, XML and JSON, are bound before the service is first used
		TestSupport.getService(FormatterFactory.class, 2);
		// The service is looked up after the factories; the tracker gives null if no service
		// appears in time, which the check below turns into a plain failure.
		service = TestSupport.getService(FormatterService.class, 1);
		Assert.assertNotNull("FormatterService", service);
		collection = TestSupport.buildCollection();
	}

	@Test
	public void xmlTypedRoundTrip() throws Exception {
		// The typed form carries the rules, so the required rule of g1/v1 must appear as a
		// core:rules element named by the value's last name part v1.
		String text = service.getString(FormatterType.XML, collection, false);

		Assert.assertTrue(text, text.contains("<core:rules name=\"v1\">required</core:rules>"));
		Assert.assertTrue(service.isTypified(FormatterType.XML, text));
		TestSupport.assertSameValues(collection, service.getValueBundleCollection(FormatterType.XML, text), null);
	}

	@Test
	public void xmlSimpleRoundTripWithMoreDefinitions() throws Exception {
		// Holds copies of only two bundles, while definitions() passes the definitions of every
		// bundle, so reading must cope with definitions that have no bundle in the text.
		ValueBundleCollection part = new ValueBundleCollection();
		part.addValueBundle(collection.getValueBundle(new VName("plant/b/y")).copy());
		part.addValueBundle(collection.getValueBundle(new VName("bundle-t-1")).copy());
		String text = service.getString(FormatterType.XML, part, true);

		Assert.assertFalse(service.isTypified(FormatterType.XML, text));
		ValueBundleCollection read = service.getValueBundleCollection(FormatterType.XML, text, definitions());
		TestSupport.assertSameValues(part, read, null);
	}

	@Test
	public void jsonTypedRoundTrip() throws Exception {
		String text = service.getString(FormatterType.JSON, collection, false);

		// With no definitions passed, the typed JSON text alone must restore the required rule,
		// which the next assertion checks on plant/a/x.
		ValueBundleCollection read = service.getValueBundleCollection(FormatterType.JSON, text);
		TestSupport.assertSameValues(collection, read, null);
		Assert.assertTrue(read.getValueDefinitionBundle(new VName("plant/a/x")).isValueRequired(new VName("g1/v1")));
	}

	@Test
	public void jsonRawRoundTrip() throws Exception {
		String text = service.getString(FormatterType.JSON, collection, true);

		Assert.assertFalse(service.isTypified(FormatterType.JSON, text));
		List<ValueDefinitionBundle> definitions = definitions();
		TestSupport.assertSameValues(collection, service.getValueBundleCollection(FormatterType.JSON, text, definitions), null);
		// the caller's definitions keep their rules
		Assert.assertTrue(definitions.get(0).isValueRequired(new VName("g1/v1")));
	}

	@Test
	public void malformedTextFails() throws Exception {
		for (FormatterType type : FormatterType.values()) {
			try {
				// The text opens like a JSON array and turns into an XML element part way, so
				// neither type can parse it.
				service.getValueBundleCollection(type, "[{\"n\":<core:bundles");
				Assert.fail(type + " read malformed text");
			} catch (FormatterServiceException expected) {
				// the error the caller gets
			}
		}
	}

	@Test
	public void unknownBundlesAreRefusedAndUnknownValuesLeftOut() throws Exception {
		// Only plant/a/x, since definitions() puts it first; the raw text holds other bundles too,
		// so reading must fail.
		List<ValueDefinitionBundle> some = definitions().subList(0, 1);
		for (FormatterType type : FormatterType.values()) {
			try {
				service.getValueBundleCollection(type, service.getString(type, collection, true), some);
				Assert.fail(type + " read a bundle that is not among the definitions");
			} catch (FormatterServiceException expected) {
				// the caller's definitions decide which bundles are read
			}
		}
		// fewer defines only g1/v1 of plant/a/x, while part below also carries v2; reading must
		// keep g1/v1 and drop v2 instead of failing.
		ValueDefinitionBundle fewer = new ValueDefinitionBundle(new VName("plant/a/x"));
		fewer.addValueDefinition(collection.getValueDefinitionBundle(new VName("plant/a/x")).getValueDefinition(new VName("g1/v1")));
		ValueBundleCollection part = new ValueBundleCollection();
		part.addValue("plant/a/x", "g1/v1", "a");
		part.addValue("plant/a/x", "v2", "b");
		for (FormatterType type : FormatterType.values()) {
			// values that are not among the definitions are left out
			ValueBundleCollection read = service.getValueBundleCollection(type, service.getString(type, part, true),
					Collections.singletonList(fewer));
			// The value names of the read bundle must be exactly g1/v1, for XML and JSON alike.
			Assert.assertEquals(type.name(), Collections.singletonList(new VName("g1/v1")), read.getValueBundle(new VName("plant/a/x")).getValueNames());
		}
	}

	@Test
	public void xmlLargeCollectionRoundTrip() throws Exception {
		ValueBundleCollection large = TestGenerator.buildTestValueBundleCollection("large", 40, 500);

		TestSupport.assertSameValues(large, service.getValueBundleCollection(FormatterType.XML,
				service.getString(FormatterType.XML, large, false)), null);
	}

	/**
	 * Returns the shared collection's definition bundles, each once, with plant/a/x first: the
	 * contains check skips it when the loop meets it again. Tests rely on that order when they
	 * take index 0.
	 */
	private List<ValueDefinitionBundle> definitions() throws Exception {
		List<ValueDefinitionBundle> definitions = new ArrayList<>();
		definitions.add(collection.getValueDefinitionBundle(new VName("plant/a/x")));
		for (ValueDefinitionBundle bundle : collection.getValueDefinitionBundles()) {
			if (!definitions.contains(bundle)) {
				definitions.add(bundle);
			}
		}
		return definitions;
	}
}
