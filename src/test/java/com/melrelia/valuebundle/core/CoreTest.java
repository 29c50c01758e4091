package com.melrelia.valuebundle.core;

import java.io.Serializable;

import org.junit.Assert;
import org.junit.Test;

public class CoreTest {

	@Test
	public void collectionAddSetGetHasRemove() throws Exception {
		ValueBundleCollection collection = new ValueBundleCollection();
		collection.addValue("plant/line", "speed", 5);
		collection.addValue("plant/line", "g1/on", true);

		Assert.assertEquals(5, collection.getValue("plant/line", "speed"));
		Assert.assertEquals(5, collection.setValue("plant/line", "speed", 6));
		Assert.assertTrue(collection.hasValue("plant/line", "g1/on"));
		Assert.assertEquals(true, collection.removeValue("plant/line", "g1/on"));
		Assert.assertFalse(collection.hasValue("plant/line", "g1/on"));
		Assert.assertTrue(collection.hasValueBundle(new VName("plant/line")));
		Assert.assertNotNull(collection.removeValueBundle(new VName("plant/line")));
		Assert.assertTrue(collection.isEmpty());
	}

	@Test
	public void textFormsRoundTripForEveryType() throws Exception {
		ValueBundleCollection collection = TestGenerator.buildTestValueBundleCollection("text", 1);
		ValueDefinitionBundle bundle = collection.getValueDefinitionBundle(new VName("bundle-text-0"));
		Assert.assertEquals(24, bundle.size());
		for (ValueDefinition definition : bundle.getValueDefinitions()) {
			String text = ValueType.getValueAsString(collection.getValue(bundle, definition));
			Serializable value = ValueType.getSerializable(definition.getType(), text);
			Assert.assertEquals(definition.getName().toString(), text, ValueType.getValueAsString(value));
		}
	}

	@Test
	public void badTextsAndTypeNamesAreRefused() {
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
		Assert.assertArrayEquals(new String[] { "g1", "g2" }, name.getGroups());
		Assert.assertEquals("v-1.x_@", name.getLastNamePart());
		Assert.assertEquals("a/b", new VName("/a//b/").toString());
		for (String bad : new String[] { "Abc", "a b", "a/ü", "", null }) {
			try {
				new VName(bad);
				Assert.fail(bad);
			} catch (ValueException expected) {
				// upper case, blanks, other characters and empty names are refused
			}
		}
	}

	@Test
	public void defaultValues() throws Exception {
		Assert.assertArrayEquals(new Integer[] { 0 }, (Integer[]) new ValueDefinition(new VName("a"), "int", true).getDefaultValue());
		Assert.assertArrayEquals(new String[] { "" }, (String[]) new ValueDefinition(new VName("a"), "string", true).getDefaultValue());
		Assert.assertEquals(Boolean.FALSE, new ValueDefinition(new VName("a"), "bool", false).getDefaultValue());
	}

	@Test
	public void bytesRoundTripWithEmptyBundles() throws Exception {
		ValueBundleCollection collection = TestGenerator.buildTestValueBundleCollection("bytes", 3);
		for (String name : new String[] { "empty-a", "empty-b", "empty-c" }) {
			collection.addValueBundle(new ValueBundle(new ValueDefinitionBundle(new VName(name))));
		}

		ValueBundleCollection read = ValueBundleMapBytesConverter.convert(ValueBundleMapBytesConverter.convert(collection));

		Assert.assertEquals(6, read.size());
		for (ValueDefinitionBundle bundle : collection.getValueDefinitionBundles()) {
			ValueDefinitionBundle readBundle = read.getValueDefinitionBundle(bundle.getName());
			for (ValueDefinition definition : bundle.getValueDefinitions()) {
				ValueDefinition readDefinition = readBundle.getValueDefinition(definition.getName());
				Assert.assertEquals(definition.getType(), readDefinition.getType());
				Assert.assertEquals(ValueType.getValueAsString(collection.getValue(bundle, definition)),
						ValueType.getValueAsString(read.getValue(readBundle, readDefinition)));
				Assert.assertFalse(readBundle.getValueRules(definition.getName()).isRequired());
			}
		}
		Assert.assertEquals(collection, read);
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
		Assert.assertEquals("no old config value", "", handler.addValueAsString(plant, speed, "int", true, "7"));
		Assert.assertEquals(7, handler.getValue(plant, speed));
		Assert.assertEquals("7", handler.setValueAsString(plant, speed, "8"));
		Assert.assertEquals(8, handler.getValue(plant, speed));
		Assert.assertEquals("a", handler.getValue(plant, new VName("name")));
		Assert.assertNull("not an int", handler.setValueAsString(plant, speed, "fast"));
		Assert.assertNull("no definition", handler.setValueAsString(plant, new VName("other"), "1"));
	}
}
