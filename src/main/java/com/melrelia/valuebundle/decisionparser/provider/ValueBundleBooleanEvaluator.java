/*
 * Evaluates NOT, AND, OR, XOR and parenthesised expressions over value bundles with the javaluator
 * library. Literals stay raw strings. Each operator resolves its operands to booleans, either from
 * an earlier step's "=true"/"=false" suffix or by looking up a "bundle:value" variable. It then
 * returns a string describing the step and appends that string to the evaluation context, so
 * callers must pass a mutable List of strings.
 */
package com.melrelia.valuebundle.decisionparser.provider;

import com.fathzer.soft.javaluator.AbstractEvaluator;
import com.fathzer.soft.javaluator.BracketPair;
import com.fathzer.soft.javaluator.Operator;
import com.fathzer.soft.javaluator.Parameters;
import com.melrelia.valuebundle.core.VName;
import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.core.ValueDefinition;
import com.melrelia.valuebundle.core.ValueDefinitionBundle;
import com.melrelia.valuebundle.core.ValueException;
import com.melrelia.valuebundle.core.ValueType;

import java.util.Iterator;
import java.util.List;

public class ValueBundleBooleanEvaluator extends AbstractEvaluator<String> {

	/**
	 * Precedence is XOR 4, NOT 3, AND 2, OR 1, so "a OR b AND c" groups as a OR (b AND c).
	 */
	static final Operator NOT = new Operator("NOT", 1, Operator.Associativity.RIGHT, 3);
	static final Operator AND = new Operator("AND", 2, Operator.Associativity.LEFT, 2);
	static final Operator OR = new Operator("OR", 2, Operator.Associativity.LEFT, 1);
	static final Operator XOR = new Operator("XOR", 2, Operator.Associativity.LEFT, 4);
	private static final Parameters PARAMETERS;

	static {
		// Static parameters : add the supported operators and declare the
		// parentheses as expression delimiters
		PARAMETERS = new Parameters();
		PARAMETERS.add(AND);
		PARAMETERS.add(OR);
		PARAMETERS.add(NOT);
		PARAMETERS.add(XOR);
		PARAMETERS.addExpressionBracket(BracketPair.PARENTHESES);
	}

	public ValueBundleBooleanEvaluator(ValueBundleCollection valueBundles) {
		super(PARAMETERS);
		this.valueBundles = valueBundles;
	}

	private ValueBundleCollection valueBundles;

	/**
	 * Resolving a literal is deferred to getValue, which runs when an operator consumes it.
	 */
	@Override
	protected String toValue(String literal, Object evaluationContext) {
		System.out.println("literal: " + literal);
		System.out.println("evaluationContext: " + evaluationContext);
		return literal;
	}

	@Override
	protected String evaluate(Operator operator, Iterator<String> operands, Object evaluationContext) {
		@SuppressWarnings("unchecked")
		List<String> tree = (List<String>) evaluationContext;
		// Get operands in the right order; unary operators only have a right operand
		String operandLeft = operator.getOperandCount() == 2 ? operands.next() : "";
		String operandRight = operands.next();
		// Evaluate the operation
		Boolean result;
		if (operator == OR) {
			result = getValue(operandLeft) || getValue(operandRight);
		} else if (operator == AND) {
			result = getValue(operandLeft) && getValue(operandRight);
		} else if (operator == NOT) {
			result = !getValue(operandRight);
		} else if (operator == XOR) {
			result = getValue(operandLeft) ^ getValue(operandRight);
		} else {
			throw new IllegalArgumentException();
		}
		// Example: AND over "x:a" and "x:b", both true, gives "(x:a AND x:b)=true"; NOT has an
		// empty left side, giving "( NOT x:a)=false". The trailing result lets an enclosing
		// operator read it through getValue.
		String eval = "(" + operandLeft + " " + operator.getSymbol() + " " + operandRight + ")=" + result;
		tree.add(eval);
		return eval;
	}

	/**
	 * A string ending in "true" or "false" counts as that value, which covers step results and
	 * bare literals; anything else is looked up as a variable.
	 */
	boolean getValue(String literal) {
		if (literal.endsWith("true")) {
			return true;
		}
		if (literal.endsWith("false")) {
			return false;
		}
		return checkVariable(literal);
	}

	/**
	 * Splits on the colon into bundle name and value name, and returns the value only for a
	 * non-array BOOL definition. Other types and ValueExceptions end in the exception below.
	 */
	private boolean checkVariable(String literal) {
		try {
			String[] literalParts = literal.split("[:]");
			VName bundleName = new VName(literalParts[0]);
			ValueDefinitionBundle valueDefinitionBundle = this.valueBundles.getValueDefinitionBundle(bundleName);
			VName valueName = new VName(literalParts[1]);
			ValueDefinition valueDefinition = valueDefinitionBundle.getValueDefinition(valueName);
			if (!valueDefinition.isArray() && valueDefinition.getType() == ValueType.BOOL) {
				return (Boolean) this.valueBundles.getValue(valueDefinitionBundle, valueDefinition);
			}
		} catch (ValueException ex) {
			ex.printStackTrace();
		}
		throw new IllegalArgumentException("Unknown literal : " + literal);
	}
}
