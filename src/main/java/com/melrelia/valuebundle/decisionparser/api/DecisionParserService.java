package com.melrelia.valuebundle.decisionparser.api;

import com.melrelia.valuebundle.core.ValueBundleCollection;

import org.osgi.annotation.versioning.ProviderType;

/**
 * This interface is meant to be exported as an OSGi Service.
 */
@ProviderType
public interface DecisionParserService {
 
	/**
	 * Evaluates an expression against a collection of values.
	 * 
	 * @param values The values on which to evaluate the expression
	 * @param expression The expression to evaluate
	 * @return True or False
	 * @throws DecisionParserServiceException If the given expression can not be evaluated
	 */
	public boolean evaluate(ValueBundleCollection values, String expression) throws DecisionParserServiceException;
	
}
