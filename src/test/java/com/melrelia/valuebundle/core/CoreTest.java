/*
 * Unit tests of the core value model: adding, reading, replacing and removing values in a
 * collection, the text and byte forms of every value type, name rules, default values, sorting,
 * copies and hashing, the small converters, and the config handler that lays config values over
 * static ones.
 */
package com.melrelia.valuebundle.core;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class CoreTest {

	@Test
	public void collectionAddSetGetHasRemove() throws Exception {
		ValueBundleCollection collection = new ValueBundleCollection();
		// addValue makes the bundle plant/line on first use; g1/on is a value inside group g1.
		collection.addValue("plant/line", "speed", 5);
		collection.addValue("plant/line", "g1/on", true);

		Assert.assertEquals(5, collection.getValue("plant/line", "speed"));
		// setValue returns the value it replaced, 5, not the new 6.
		Assert.assertEquals(5, collection.setValue("plant/line", "speed", 6));
		Assert.assertTrue(collection.hasValue("plant/line", "g1/on"));
		ValueDefinition speed = collection.getValueDefinitionBundle(new VName("plant/line")).getValueDefinition(new VName("speed"));
		ValueDefinitionBundle other = new ValueDefinitionBundle(new VName("other"));
		// other is not part of the collection, so hasValue is false and removeValue returns null
		// instead of failing.
		Assert.assertFalse(collection.hasValue(other, speed));
		Assert.assertNull(collection.removeValue(other, speed));
		Assert.assertFalse(other.isValueRequired(speed.getName()));
		// removeValue returns the value it removed.
		Assert.assertEquals(true, collection.removeValue("plant/line", "g1/on"));
		Assert.assertFalse(collection.hasValue("plant/line", "g1/on"));
		Assert.assertTrue(collection.hasValueBundle(new VName("plant/line")));
		// Removing the last bundle leaves the collection empty.
		Assert.assertNotNull(collection.removeValueBundle(new VName("plant/line")));
		Assert.assertTrue(collection.isEmpty());
	}

	@Test
	public void textFormsRoundTripForEveryType() throws Exception {
		ValueBundleCollection collection = TestGenerator.buildTestValueBundleCollection("text", 1);
		ValueDefinitionBundle bundle = collection.getValueDefinitionBundle(new VName("bundle-text-0"));
		// 24 is the number of value types the generator puts into each bundle.
		Assert.assertEquals(24, bundle.size());
		// Each value goes to text, back to a value of its declared type, and to text again; both
		// texts must match.
		for (ValueDefinition definition : bundle.getValueDefinitions()) {
			String text = ValueType.getValueAsString(collection.getValue(bundle, definition));
			Serializable value = ValueType.getSerializable(definition.getType(), text);
			Assert.assertEquals(definition.getName().toString(), text, ValueType.getValueAsString(value));
		}
	}

	@Test
	public void badTextsAndTypeNamesAreRefused() {
		// Each pair is a type name and a text; every pair must be refused with ValueTypeException,
		// whether because of the text or because of the type name.
		String[][] cases = { { "int", "12a" }, { "bool", "yes" }, { "double", "" }, { "date", "yesterday" }, { "color", "red" } };
		for (String[] c : cases) {
			try {
				ValueType.getSerializable(c[0], false, c[1]);
				Assert.fail(c[0] + " " + c[1]);
			} catch (ValueTypeException expected) {
				// refused
			}
		}
	}

	@Test
	public void nameRules() throws Exception {
		VName name = new VName("g1/g2/v-1.x_@");
		// Every part before the last is a group; the last part keeps '-', '.', '_' and '@'.
		Assert.assertArrayEquals(new String[] { "g1", "g2" }, name.getGroups());
		Assert.assertEquals("v-1.x_@", name.getLastNamePart());
		// Leading, trailing and doubled slashes are dropped.
		Assert.assertEquals("a/b", new VName("/a//b/").toString());
		for (String bad : new String[] { "Abc", "a b", "a/ü", "", "//", null }) {
			try {
				new VName(bad);
				Assert.fail(bad);
			} catch (ValueException expected) {
				// upper case, blanks, other characters and empty names or parts are refused
			}
		}
	}

	@Test
	public void defaultValues() throws Exception {
		// With the flag true, the default is a one-element array holding the type's empty value, 0
		// for int and "" for string; with it false, bool gives FALSE.
		Assert.assertArrayEquals(new Integer[] { 0 }, (Integer[]) new ValueDefinition(new VName("a"), "int", true).getDefaultValue());
		Assert.assertArrayEquals(new String[] { "" }, (String[]) new ValueDefinition(new VName("a"), "string", true).getDefaultValue());
		Assert.assertEquals(Boolean.FALSE, new ValueDefinition(new VName("a"), "bool", false).getDefaultValue());
	}

	@Test
	public void bytesRoundTripWithEmptyBundles() throws Exception {
		// Three generated bundles, three empty ones and the decimals bundle make the 7 checked
		// after the round trip.
		ValueBundleCollection collection = TestGenerator.buildTestValueBundleCollection("bytes", 3);
		for (String name : new String[] { "empty-a", "empty-b", "empty-c" }) {
			collection.addValueBundle(new ValueBundle(new ValueDefinitionBundle(new VName(name))));
		}
		collection.addValue("decimals", "one", new BigDecimal("1.25"));
		collection.addValue("decimals", "many", new BigDecimal[] { new BigDecimal("0.5"), new BigDecimal("-3.125") });

		// Converts to bytes and straight back.
		ValueBundleCollection read = ValueBundleMapBytesConverter.convert(ValueBundleMapBytesConverter.convert(collection));

		Assert.assertEquals(7, read.size());
		for (ValueDefinitionBundle bundle : collection.getValueDefinitionBundles()) {
			ValueDefinitionBundle readBundle = read.getValueDefinitionBundle(bundle.getName());
			for (ValueDefinition definition : bundle.getValueDefinitions()) {
				ValueDefinition readDefinition = readBundle.getValueDefinition(definition.getName());
				Assert.assertEquals(definition.getType(), readDefinition.getType());
				Assert.assertEquals(ValueType.getValueAsString(collection.getValue(bundle, definition)),
						ValueType.getValueAsString(read.getValue(readBundle, readDefinition)));
				// Every read value must come back not required.
				Assert.assertFalse(readBundle.getValueRules(definition.getName()).isRequired());
			}
		}
		// Beyond the per-value text checks, the whole collection must also be equal.
		Assert.assertEquals(collection, read);
	}

	@Test
	public void sortKeepsTheNameOrder() throws Exception {
		List<VName> names = Arrays.asList(new VName("a"), new VName("b"), new VName("c"));
		// After sort, every map lists c, b, a, the reverse of the insertion order a, b, c.
		List<VName> sorted = Arrays.asList(new VName("c"), new VName("b"), new VName("a"));
		ValueBundleCollection collection = new ValueBundleCollection();
		ValueDefinitionBundleMap bundles = new ValueDefinitionBundleMap();
		ValueRulesMap rules = new ValueRulesMap();
		ValueDefinitionMap definitions = new ValueDefinitionMap();
		for (VName name : names) {
			for (VName valueName : names) {
				collection.addValue(name, valueName, 1);
			}
			bundles.addValueDefinitionBundle(new ValueDefinitionBundle(name));
			rules.addValueRules(name, new ValueRules());
			definitions.addValueDefinition(new ValueDefinition(name, ValueType.INTEGER));
		}
		// values is fetched before collection.sort(), so its own sort below is checked on the same
		// object.
		ValueBundle values = collection.getValueBundle(new VName("b"));

		collection.sort();
		values.sort();
		bundles.sort();
		rules.sort();
		definitions.sort();
		Assert.assertEquals(sorted, new ArrayList<>(collection.getValueBundleNames()));
		Assert.assertEquals(sorted, values.getValueNames());
		Assert.assertEquals(sorted, new ArrayList<>(bundles.getValueDefinitionBundleNames()));
		Assert.assertEquals(sorted, new ArrayList<>(rules.getMap().keySet()));
		Assert.assertEquals(sorted, new ArrayList<>(definitions.getMap().keySet()));
	}

	@Test
	public void copiesAreEqualAndHashAlike() throws Exception {
		ValueDefinitionBundle bundle = TestGenerator.buildTestValueBundleCollection("hash", 1).getValueDefinitionBundle(new VName("bundle-hash-0"));
		// The system flag and the priority, set from the text "3", must be kept by copy().
		bundle.setSystem(true);
		bundle.setPriorityAsString("3");
		ValueDefinition definition = bundle.getValueDefinitions().iterator().next();
		ValueDefinitionBundle copy = bundle.copy();

		// A HashSet of an object and its copy holds one element, so the two are equal and hash
		// alike.
		Assert.assertEquals(1, new HashSet<>(Arrays.asList(definition, definition.copy())).size());
		Assert.assertEquals(1, new HashSet<>(Arrays.asList(bundle, copy)).size());
		Assert.assertTrue(copy.isSystem());
		Assert.assertEquals(3, copy.getPriority());
	}

	@Test
	public void convertersTakeEmptyNamesAndEveryArrayType() {
		// A single blank converts to zero bytes.
		Assert.assertEquals(0, CT6BitCharConverter.convert(" ").length);
		// Boxed doubles become a primitive double array, compared with tolerance 0.0.
		Assert.assertArrayEquals(new double[] { 1.5, 2.0 }, PrimitivObjectArrayConverter.convertDoubleArray(new Serializable[] { 1.5, 2.0 }), 0.0);
		for (ValueType type : ValueType.values()) {
			if (type.isArray()) {
				// Each array type must report the byte count of its element type, found by
				// dropping _ARRAY from its name, e.g. X_ARRAY maps to X.
				Assert.assertEquals(type.name(), ValueType.valueOf(type.name().replace("_ARRAY", "")).getByteCount(), type.getByteCount());
			}
		}
	}

	@Test
	public void configValuesOverStaticOnes() throws Exception {
		ValueBundleCollection statics = new ValueBundleCollection();
		statics.addValue("plant", "speed", 5);
		statics.addValue("plant", "name", "a");
		ConfigHandler handler = new ConfigHandler(statics, null);
		VName plant = new VName("plant");
		VName speed = new VName("speed");

		Assert.assertEquals(5, handler.getValue(plant, speed));
		// addValueAsString returns the old config value as text, and "" when there was none, even
		// though the static 5 exists.
		Assert.assertEquals("no old config value", "", handler.addValueAsString(plant, speed, "int", true, "7"));
		Assert.assertEquals(7, handler.getValue(plant, speed));
		// setValueAsString returns the previous config text, 7.
		Assert.assertEquals("7", handler.setValueAsString(plant, speed, "8"));
		Assert.assertEquals(8, handler.getValue(plant, speed));
		// name has no config value, so the static a shows through.
		Assert.assertEquals("a", handler.getValue(plant, new VName("name")));
		// The result is null when the text cannot be parsed as the type, and null when the bundle
		// has no definition for the name.
		Assert.assertNull("not an int", handler.setValueAsString(plant, speed, "fast"));
		Assert.assertNull("no definition", handler.setValueAsString(plant, new VName("other"), "1"));
	}
}
