/*
 * Checks that DecisionParserServiceImpl evaluates boolean expressions over two stored values, one
 * true and one false, combining NOT, AND, OR, XOR and parentheses.
 */
package com.melrelia.valuebundle.decisionparser.provider;

import com.melrelia.valuebundle.core.ValueBundleCollection;

import org.junit.Assert;
import org.junit.Test;

public class DecisionParserServiceImplTest {

	@Test
	public void operatorsAndParentheses() throws Exception {
		ValueBundleCollection values = new ValueBundleCollection();
		values.addValue("b", "t", true);
		values.addValue("b", "f", false);
		DecisionParserServiceImpl service = new DecisionParserServiceImpl();

		Assert.assertTrue(service.evaluate(values, "NOT b:f AND b:t"));
		// The parentheses make NOT negate the whole OR, which is true, so the result is false.
		Assert.assertFalse(service.evaluate(values, "NOT (b:f OR b:t)"));
		Assert.assertTrue(service.evaluate(values, "b:f OR b:t AND b:t"));
		Assert.assertFalse(service.evaluate(values, "b:t XOR b:t"));
		Assert.assertTrue(service.evaluate(values, "(b:t XOR b:f) AND NOT b:f"));
	}
}
