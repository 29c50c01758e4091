/*
 * Static helpers that copy arrays element by element between boxed wrapper types and their
 * primitive counterparts, in both directions, for float, double, int, long, boolean, short and
 * byte. Each method allocates a new array of the input's length and fills it in index order, so
 * input and result are independent arrays. A null input array throws NullPointerException on its
 * length. Unboxing a null element also throws NullPointerException. The Serializable overloads
 * also throw ClassCastException when an element is not exactly the wrapper type they cast to.
 */
package com.melrelia.valuebundle.core;

import java.io.Serializable;

public class PrimitivObjectArrayConverter {
	
	/**
	 * converts the array and multiplies every element with scal. 
	 * 
	 * @param objectArray
	 * @param scal
	 * @return
	 */
	public static float[] convertFloatArray(Float[] objectArray, float scal) {
		// The scale is applied after unboxing, e.g. {1.5f, 2f} with scal 2 gives {3f, 4f}; a scal
		// of 1 leaves the values as they are.
		float[] primitivArray = new float[objectArray.length];
		for (int c=0;c<objectArray.length; c++) {
			// A null element throws NullPointerException here, before the product is formed.
			primitivArray[c] = objectArray[c] * scal;
		}
		return primitivArray;
	}
	
	/**
	 * 
	 * @param primitivArray
	 * @return
	 */
	public static Float[] convertFloatArray(float[] primitivArray) {
		Float[] objectArray = new Float[primitivArray.length];
		for (int c=0;c<primitivArray.length; c++) {
			// Autoboxing wraps each float, so the result never holds null elements.
			objectArray[c] = primitivArray[c];
		}
		return objectArray;
	}
	
	/**
	 * 
	 * @param objectArray
	 * @return
	 */
	public static float[] convertFloatArray(Serializable[] objectArray) {
		float[] primitivArray = new float[objectArray.length];
		for (int c=0;c<objectArray.length; c++) {
			// The cast needs an actual Float; an Integer or Double element throws
			// ClassCastException, not a numeric conversion.
			primitivArray[c] = (Float) objectArray[c];
		}
		return primitivArray;
	}
	
	/**
	 * 
	 * @param objectArray
	 * @return
	 */
	public static float[] convertFloatArray(Float[] objectArray) {
		float[] primitivArray = new float[objectArray.length];
		for (int c=0;c<objectArray.length; c++) {
			// Unboxing fails with NullPointerException on the first null element, and the partly
			// filled array is lost.
			primitivArray[c] = objectArray[c];
		}
		return primitivArray;
	}
	
	/**
	 * 
	 * @param primitivArray
	 * @param scal
	 * @return
	 */
	public static Float[] convertFloatArray(float[] primitivArray, float scal) {
		Float[] objectArray = new Float[primitivArray.length];
		for (int c=0;c<primitivArray.length; c++) {
			// Multiplies in float first and then boxes, e.g. 0.5f with scal 4 stores Float 2.0.
			objectArray[c] = primitivArray[c] * scal;
		}
		return objectArray;
	}
	
	/**
	 * 
	 * @param objectArray
	 * @return
	 */
	public static double[] convertDoubleArray(Serializable[] objectArray) {
		double[] primitivArray = new double[objectArray.length];
		for (int c=0;c<objectArray.length; c++) {
			// Requires Double elements; a Float element fails the cast.
			primitivArray[c] = (Double) objectArray[c];
		}
		return primitivArray;
	}
	
	/**
	 * 
	 * @param objectArray
	 * @return
	 */
	public static double[] convertDoubleArray(Double[] objectArray) {
		double[] primitivArray = new double[objectArray.length];
		for (int c=0;c<objectArray.length; c++) {
			primitivArray[c] = objectArray[c];
		}
		return primitivArray;
	}
	
	/**
	 * 
	 * @param primitivArray
	 * @return
	 */
	public static Double[] convertDoubleArray(double[] primitivArray) {
		Double[] objectArray = new Double[primitivArray.length];
		for (int c=0;c<primitivArray.length; c++) {
			objectArray[c] = primitivArray[c];
		}
		return objectArray;
	}
	

	/**
	 * 
	 * @param objectArray
	 * @return
	 */
	public static int[] convertIntegerArray(Serializable[] objectArray) {
		int[] primitivArray = new int[objectArray.length];
		for (int c=0;c<objectArray.length; c++) {
			// Each element must be an Integer; a Short or Long element fails the cast.
			primitivArray[c] = (Integer) objectArray[c];
		}
		return primitivArray;
	}
	
	/**
	 * 
	 * @param objectArray
	 * @return
	 */
	public static int[] convertIntegerArray(Integer[] objectArray) {
		int[] primitivArray = new int[objectArray.length];
		for (int c=0;c<objectArray.length; c++) {
			primitivArray[c] = objectArray[c];
		}
		return primitivArray;
	}
	
	/**
	 * 
	 * @param primitivArray
	 * @return
	 */
	public static Integer[] convertIntegerArray(int[] primitivArray) {
		Integer[] objectArray = new Integer[primitivArray.length];
		for (int c=0;c<primitivArray.length; c++) {
			objectArray[c] = primitivArray[c];
		}
		return objectArray;
	}
	
	/**
	 * 
	 * @param objectArray
	 * @return
	 */
	public static long[] convertLongArray(Serializable[] objectArray) {
		long[] primitivArray = new long[objectArray.length];
		for (int c=0;c<objectArray.length; c++) {
			// Requires Long elements; an Integer element is not widened here and fails the cast.
			primitivArray[c] = (Long) objectArray[c];
		}
		return primitivArray;
	}
	
	/**
	 * 
	 * @param objectArray
	 * @return
	 */
	public static long[] convertLongArray(Integer[] objectArray) {
		long[] primitivArray = new long[objectArray.length];
		for (int c=0;c<objectArray.length; c++) {
			// The Integer is unboxed and widened to long, so 7 becomes 7L with no loss of range.
			primitivArray[c] = (long) objectArray[c];
		}
		return primitivArray;
	}
	
	/**
	 * 
	 * @param primitivArray
	 * @return
	 */
	public static Long[] convertLongArray(long[] primitivArray) {
		Long[] objectArray = new Long[primitivArray.length];
		for (int c=0;c<primitivArray.length; c++) {
			objectArray[c] = primitivArray[c];
		}
		return objectArray;
	}
	
	/**
	 * 
	 * @param primitivArray
	 * @return
	 */
	public static Boolean[] convertBooleanArray(boolean[] primitivArray) {
		Boolean[] objectArray = new Boolean[primitivArray.length];
		for (int c=0;c<primitivArray.length; c++) {
			objectArray[c] = primitivArray[c];
		}
		return objectArray;
	}
	
	/**
	 * 
	 * @param objectArray
	 * @return
	 */
	public static boolean[] convertBooleanArray(Boolean[] objectArray) {
		boolean[] primitivArray = new boolean[objectArray.length];
		for (int c=0;c<objectArray.length; c++) {
			// A null Boolean element throws NullPointerException rather than becoming false.
			primitivArray[c] = objectArray[c];
		}
		return primitivArray;
	}
	
	/**
	 * 
	 * @param primitivArray
	 * @return
	 */
	public static Short[] convertShortArray(short[] primitivArray) {
		Short[] objectArray = new Short[primitivArray.length];
		for (int c=0;c<primitivArray.length; c++) {
			objectArray[c] = primitivArray[c];
		}
		return objectArray;
	}
	
	/**
	 * 
	 * @param objectArray
	 * @return
	 */
	public static short[] convertShortArray(Short[] objectArray) {
		short[] primitivArray = new short[objectArray.length];
		for (int c=0;c<objectArray.length; c++) {
			// Unboxing here keeps the full short range, since both sides are 16-bit.
			primitivArray[c] = objectArray[c];
		}
		return primitivArray;
	}
	
	/**
	 * 
	 * @param primitivArray
	 * @return
	 */
	public static Byte[] convertByteArray(byte[] primitivArray) {
		Byte[] objectArray = new Byte[primitivArray.length];
		for (int c=0;c<primitivArray.length; c++) {
			objectArray[c] = primitivArray[c];
		}
		return objectArray;
	}
	
	/**
	 * 
	 * @param objectArray
	 * @return
	 */
	public static byte[] convertByteArray(Byte[] objectArray) {
		byte[] primitivArray = new byte[objectArray.length];
		for (int c=0;c<objectArray.length; c++) {
			// Each Byte is unboxed as is, so negative values such as -128 stay negative.
			primitivArray[c] = objectArray[c];
		}
		return primitivArray;
	}
}
