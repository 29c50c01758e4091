/*
 * Builds a ValueBundleCollection of generated bundles, each filled with a fixed pattern of typed
 * values. Every bundle gets its own ValueDefinitionBundle and ValueBundle. For each value
 * position, a definition and a sample value are picked by index and added to both. Positions 0 to
 * 11 hold single values of twelve types, positions 12 to 23 hold arrays of the same types in the
 * same order, and any later position holds a single string.
 */
package com.melrelia.valuebundle.core;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Date;

/**
 * Generate a {@link ValueBundleCollection} for testing.
 * 
 *
 */
public class TestGenerator {
	/**
	 * Build a valueBundleCollection with bundleSize bundles of 24 values each.
	 * 
	 * @param bundleBaseName
	 * @param bundleSize
	 * @return new valueBundleCollection
	 */
	public static ValueBundleCollection buildTestValueBundleCollection(String bundleBaseName, int bundleSize) throws ValueException  {
		// With 24 values each bundle covers every single and array type exactly once, and no
		// default string values are produced.
		return buildTestValueBundleCollection(bundleBaseName, bundleSize, 24);
	}
	
	/**
	 * Build a valueBundleCollection with bundleSize bundles. Every bundle has valueSize values, the 
	 * first twelve single values of different types, the next twelve arrays of these types and 
	 * the rest single strings.
	 * 
	 * @param bundleBaseName 
	 * @param bundleSize
	 * @param valueSize
	 * @return
	 */
	public static ValueBundleCollection buildTestValueBundleCollection(String bundleBaseName, int bundleSize, int valueSize) throws ValueException  {
		// Stays null only if the constructor itself throws ValueTypeException; otherwise the
		// collection is returned.
		ValueBundleCollection bc = null;
		
		// A ValueTypeException from any step ends the loops, and the collection built up to that
		// point is returned. A ValueException propagates to the caller.
		try {
			bc = new ValueBundleCollection();

			// loop over the bundle
			for(int bundleCount = 0; bundleCount < bundleSize; bundleCount++) {
				// Names follow "bundle-<base>-<index>", e.g. base "a" and index 2 give
				// "bundle-a-2", so the indexes keep names within one call distinct.
				VName bundleName = new VName("bundle-" + bundleBaseName + "-" + bundleCount);
				
				// The bundle is added to the collection before it is filled, so values are set on
				// the same ValueBundle object afterwards.
				ValueDefinitionBundle db = new ValueDefinitionBundle(bundleName);
				ValueBundle b = new ValueBundle(db);
				bc.addValueBundle(b);
				
				// loop over values of the valueBundle
				for (int valueCount = 0; valueCount < valueSize; valueCount++) {
					// Value names restart at "value-0" in every bundle, so they are unique only
					// within a bundle.
					VName valueName = new VName("value-"+ valueCount);
					
					ValueDefinition valueDefinition = null;
					Serializable value = null;
				
					// selects a data type and a value depending on the position
					switch (valueCount) {
					// The type string and the third ValueDefinition argument must match the Java
					// value given. The argument is false for the single values in cases 0 to 11
					// and true for the arrays in cases 12 to 23.
					case 0:
						valueDefinition = new ValueDefinition(valueName, "string", false);
						value = "string";
						break;
					case 1:
						valueDefinition = new ValueDefinition(valueName, "int", false);
						// Extreme values such as MAX_VALUE test the edges of each numeric range.
						value = Integer.MAX_VALUE;
						break;
					case 2:
						valueDefinition = new ValueDefinition(valueName, "long", false);
						value = Long.MAX_VALUE;
						break;
					case 3:
						valueDefinition = new ValueDefinition(valueName, "float", false);
						value = Float.MAX_VALUE;
						break;
					case 4:
						valueDefinition = new ValueDefinition(valueName, "double", false);
						value = Double.MAX_VALUE;
						break;
					case 5:
						valueDefinition = new ValueDefinition(valueName, "short", false);
						value = Short.MAX_VALUE;
						break;
					case 6:
						valueDefinition = new ValueDefinition(valueName, "decimal", false);
						value = BigDecimal.TEN;
						break;
					case 7:
						valueDefinition = new ValueDefinition(valueName, "bool", false);
						value = true;
						break;
					case 8:
						valueDefinition = new ValueDefinition(valueName, "byte", false);
						value =  Byte.MAX_VALUE;
						break;
					case 9:
						valueDefinition = new ValueDefinition(valueName, "date", false);
						// The date takes the current time, so two builds never give identical date
						// values.
						value = new Date();
						break;
					case 10:
						valueDefinition = new ValueDefinition(valueName, "uri", false);
						value = URI.create("scheme://path");
						break;
					case 11:
						valueDefinition = new ValueDefinition(valueName, "bigint", false);
						value = BigInteger.TEN;
						break;
					// From here each case mirrors case n-12 with an array of that type, e.g. case
					// 13 gives an Integer[] of MAX and MIN.
					case 12:
						valueDefinition = new ValueDefinition(valueName, "string", true);
						value = new String[] {"string-array-1", "string-array-2", "string-array-3"};
						break;
					case 13:
						valueDefinition = new ValueDefinition(valueName, "int", true);
						value = new Integer[] {Integer.MAX_VALUE, Integer.MIN_VALUE};
						break;
					case 14:
						valueDefinition = new ValueDefinition(valueName, "long", true);
						value = new Long[] {Long.MAX_VALUE, Long.MIN_VALUE};
						break;
					case 15:
						valueDefinition = new ValueDefinition(valueName, "float", true);
						value = new Float[] {Float.MAX_VALUE, Float.MIN_VALUE};
						break;
					case 16:
						valueDefinition = new ValueDefinition(valueName, "double", true);
						value = new Double[] {Double.MAX_VALUE, Double.MIN_VALUE};
						break;
					case 17:
						valueDefinition = new ValueDefinition(valueName, "short", true);
						value = new Short[] {Short.MAX_VALUE, Short.MIN_VALUE};
						break;
					case 18:
						valueDefinition = new ValueDefinition(valueName, "decimal", true);
						value = new BigDecimal[] {BigDecimal.ONE, BigDecimal.ZERO};
						break;
					case 19:
						valueDefinition = new ValueDefinition(valueName, "bool", true);
						value = new Boolean[] {true, false};
						break;
					case 20:
						valueDefinition = new ValueDefinition(valueName, "byte", true);
						value = new Byte[] {Byte.MAX_VALUE, Byte.MIN_VALUE};
						break;
					case 21:
						valueDefinition = new ValueDefinition(valueName, "date", true);
						value = new Date[] {new Date(), new Date()};
						break;
					case 22:
						valueDefinition = new ValueDefinition(valueName, "uri", true);
						value = new URI[] {URI.create("scheme://path/1"), URI.create("scheme://path/2")};
						break;
					case 23:
						valueDefinition = new ValueDefinition(valueName, "bigint", true);
						value = new BigInteger[] {BigInteger.ONE, BigInteger.ZERO};
						break;
					// set get single string value 
					default:
						// Positions 24 and above give "string" plus the index, e.g. position 30
						// stores "string30".
						valueDefinition = new ValueDefinition(valueName, "string", false);
						value = "string" + valueCount;
					}
					
					// add valueDefinition to ValueDefinitionBundle
					db.addValueDefinition(valueDefinition);
					
					// add valueDefinition and value to ValueBundle
					b.setValue(valueDefinition, value);
				}
			}
		} catch (ValueTypeException e) {}

		// The bundles hold definitions only for the names created in this call.
		return bc;
	}

}
