/*
 * Checks the parsing helpers that the formatter relies on: the JSON parser's value types and its
 * round trip, the rejection of malformed JSON, path lookups in the fast XML reader, and
 * XMLFormatter's refusal of malformed XML. Each test builds its own objects, so the tests share no
 * state.
 */
package com.melrelia.valuebundle.formatter.factory.provider;

import com.melrelia.common.json.JSONArray;
import com.melrelia.common.json.JSONObject;
import com.melrelia.common.json.JSONValue;
import com.melrelia.common.json.LexicalException;
import com.melrelia.valuebundle.formatter.api.FormatterServiceException;
import com.melrelia.valuebundle.formatter.factory.provider.xml.XMLFormatter;
import com.melrelia.xmlfastreader.provider.XmlFastReaderImpl;

import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class FormatterRulesTest {

	@Test
	public void jsonTextParsesToItsTypesAndBack() throws Exception {
		JSONArray array = (JSONArray) JSONValue.parse("[{\"n\":\"a \\\"b\\\"\\n\",\"a\":true,\"i\":3,\"d\":1.5,\"x\":null,\"b\":[]}]");
		JSONObject object = (JSONObject) array.get(0);

		Assert.assertEquals("a \"b\"\n", object.get("n"));
		Assert.assertEquals(Boolean.TRUE, object.get("a"));
		// Integers parse as Long and decimals as Double, which is why the expected values are 3L
		// and 1.5.
		Assert.assertEquals(3L, object.get("i"));
		Assert.assertEquals(1.5, object.get("d"));
		// The JSON null is kept as a present key, so the test checks the key rather than the
		// value.
		Assert.assertTrue(object.containsKey("x"));
		Assert.assertEquals(new JSONArray(), object.get("b"));
		// Serialising the array and parsing it again must give an equal array, escapes included.
		Assert.assertEquals(array, JSONValue.parse(array.toString()));
	}

	@Test(expected = LexicalException.class)
	public void malformedJsonIsRefused() throws Exception {
		JSONValue.parse("[{\"n\":}");
	}

	@Test
	public void fastReaderFindsAttributesAndTexts() throws Exception {
		Map<String, Map<Integer, String>> values = new XmlFastReaderImpl().getValuesFromSAX(
				"<r><v t=\"1\">x &amp; y</v><g><v t=\"2\"/></g><v t=\"3\">z</v></r>",
				new String[] { "r/v/@t", "r/v", "r/w" });

		// Only v elements directly under r match, so the nested g/v with t=2 is skipped. Matches
		// are keyed by their order, 0 and 1.
		Assert.assertEquals("{0=1, 1=3}", values.get("r/v/@t").toString());
		// The &amp; entity is decoded in the returned text.
		Assert.assertEquals("{0=x & y, 1=z}", values.get("r/v").toString());
		// A path with no match gets no entry at all.
		Assert.assertFalse(values.containsKey("r/w"));
	}

	@Test(expected = FormatterServiceException.class)
	public void malformedXmlIsNeitherTypifiedNorNot() throws Exception {
		XMLFormatter formatter = new XMLFormatter();
		formatter.bindXmlFastReader(new XmlFastReaderImpl());
		// The unclosed elements must raise an exception rather than yield either true or false.
		formatter.isTypified("<core:bundles><core:bundle>");
	}
}
