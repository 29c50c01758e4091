/*
 * Exposes boolean expression evaluation over a value bundle collection as an OSGi component. Each
 * call builds a new evaluator bound to the given collection and passes it a list as evaluation
 * context, so every operator step is recorded. The final step string is turned into a boolean, and
 * the recorded steps are logged at debug level.
 */
package com.melrelia.valuebundle.decisionparser.provider;

import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.decisionparser.api.DecisionParserService;
import com.melrelia.valuebundle.decisionparser.api.DecisionParserServiceException;

import java.util.ArrayList;
import java.util.List;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(name = "com.melrelia.valuebundle.decisionparser.provider")
public class DecisionParserServiceImpl implements DecisionParserService {

	private static final Logger logger = LoggerFactory.getLogger(DecisionParserServiceImpl.class);

	public DecisionParserServiceImpl() {
	}

	@Activate
	void activate() {
	}

	@Deactivate
	void deactivate() {
	}

	@Override
	public boolean evaluate(ValueBundleCollection valueBundles, String expression)
			throws DecisionParserServiceException {
		// A new evaluator per call keeps each call's collection and recorded steps separate from
		// other calls.
		ValueBundleBooleanEvaluator evaluator = new ValueBundleBooleanEvaluator(valueBundles);
		List<String> sequence = new ArrayList<>();
		String eval;
		boolean result;
		try {
			eval = evaluator.evaluate(expression, sequence);
			// The result is an operator string ending in "=true" or "=false", or for a lone
			// variable its name, which is looked up.
			result = evaluator.getValue(eval);
		} catch (Exception ex) {
			// Any failure, such as an unknown variable or a malformed expression, is rethrown
			// wrapped with an empty message, and nothing is logged.
			throw new DecisionParserServiceException("", ex);
		}
		logger.debug("Evaluation sequence for :" + expression);
		for (String part : sequence) {
			logger.debug("sequence part :" + part);
		}
		logger.debug("Evaluation :" + eval);
		return result;
	}
}
