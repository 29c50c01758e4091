/*
 * Encodes single values and arrays to bytes and decodes them back. Fixed-size numbers go through
 * ByteBuffer, which is big-endian by default, so an array of n ints is exactly 4n bytes with no
 * count. Items of varying size (texts, big integers, and decimals and URIs as texts) go through
 * join and split, which write a count and each item's length. Dates are stored as longs. No reader
 * here returns Date, BigDecimal or URI arrays.
 */
package com.melrelia.valuebundle.core;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Turns the values of {@link ValueBytes} into bytes and back. Numbers are big-endian; arrays of
 * texts and big integers are written as a count followed by each item's length and bytes.
 */
public class ByteArrayConverter {

	public static byte[] toByteArray(byte[] bytes) {
		// Returns a copy, so later changes to the caller's array do not reach the result.
		return bytes.clone();
	}

	public static byte[] toByteArray(boolean value) {
		// true becomes one byte 1 and false one byte 0; toBoolean reads any nonzero byte as true.
		return new byte[] { (byte) (value ? 1 : 0) };
	}

	public static byte[] toByteArray(byte value) {
		return new byte[] { value };
	}

	public static byte[] toByteArray(short value) {
		return ByteBuffer.allocate(Short.BYTES).putShort(value).array();
	}

	public static byte[] toByteArray(int value) {
		// Example: 258 gives the bytes 0, 0, 1, 2.
		return ByteBuffer.allocate(Integer.BYTES).putInt(value).array();
	}

	public static byte[] toByteArray(long value) {
		return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
	}

	public static byte[] toByteArray(float value) {
		return ByteBuffer.allocate(Float.BYTES).putFloat(value).array();
	}

	public static byte[] toByteArray(double value) {
		return ByteBuffer.allocate(Double.BYTES).putDouble(value).array();
	}

	public static byte[] toByteArray(boolean[] values) {
		byte[] bytes = new byte[values.length];
		for (int c = 0; c < values.length; c++) {
			bytes[c] = (byte) (values[c] ? 1 : 0);
		}
		return bytes;
	}

	public static byte[] toByteArray(short[] values) {
		// The buffer is sized exactly. The view writes into the same backing array, so array()
		// returns every byte.
		ByteBuffer buffer = ByteBuffer.allocate(values.length * Short.BYTES);
		buffer.asShortBuffer().put(values);
		return buffer.array();
	}

	public static byte[] toByteArray(int[] values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * Integer.BYTES);
		buffer.asIntBuffer().put(values);
		return buffer.array();
	}

	public static byte[] toByteArray(long[] values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * Long.BYTES);
		buffer.asLongBuffer().put(values);
		return buffer.array();
	}

	public static byte[] toByteArray(float[] values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * Float.BYTES);
		buffer.asFloatBuffer().put(values);
		return buffer.array();
	}

	public static byte[] toByteArray(double[] values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * Double.BYTES);
		buffer.asDoubleBuffer().put(values);
		return buffer.array();
	}

	/**
	 * Dates are written as their epoch milliseconds, read back by {@link #toLongArray(byte[])}.
	 */
	public static byte[] toByteArray(Date[] values) {
		long[] times = new long[values.length];
		for (int c = 0; c < values.length; c++) {
			// A null array or element throws NullPointerException, here and in the other array
			// overloads.
			times[c] = values[c].getTime();
		}
		return toByteArray(times);
	}

	/**
	 * Like a single decimal, each decimal is written as its text, which keeps its scale.
	 */
	public static byte[] toByteArray(BigDecimal[] values) {
		String[] texts = new String[values.length];
		for (int c = 0; c < values.length; c++) {
			texts[c] = values[c].toString();
		}
		return toByteArray(texts);
	}

	public static byte[] toByteArray(BigInteger[] values) {
		byte[][] items = new byte[values.length][];
		for (int c = 0; c < values.length; c++) {
			// BigInteger.toByteArray gives the shortest two's-complement form, e.g. 255 becomes 00
			// FF. new BigInteger(byte[]) reads it back, and the varying lengths are why join is
			// used.
			items[c] = values[c].toByteArray();
		}
		return join(items);
	}

	public static byte[] toByteArray(String[] values) {
		byte[][] items = new byte[values.length][];
		for (int c = 0; c < values.length; c++) {
			// Lengths written by join count UTF-8 bytes, not chars; e.g. "é" takes 2 bytes.
			items[c] = values[c].getBytes(StandardCharsets.UTF_8);
		}
		return join(items);
	}

	public static byte[] toByteArray(URI[] values) {
		String[] texts = new String[values.length];
		for (int c = 0; c < values.length; c++) {
			texts[c] = values[c].toString();
		}
		return toByteArray(texts);
	}

	public static boolean toBoolean(byte[] bytes) {
		// Only the first byte is read; an empty array throws ArrayIndexOutOfBoundsException.
		return bytes[0] != 0;
	}

	public static byte toByte(byte[] bytes) {
		return bytes[0];
	}

	public static short toShort(byte[] bytes) {
		// Reads big-endian from the start; fewer than 2 bytes throws BufferUnderflowException, and
		// extra bytes are ignored.
		return ByteBuffer.wrap(bytes).getShort();
	}

	public static int toInteger(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getInt();
	}

	public static long toLong(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getLong();
	}

	public static float toFloat(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getFloat();
	}

	public static double toDouble(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getDouble();
	}

	public static BigInteger toBigInteger(byte[] bytes) {
		return new BigInteger(bytes);
	}

	/**
	 * Decodes UTF-8, as the texts are encoded.
	 */
	public static String toString(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public static boolean[] toBooleanArray(byte[] bytes) {
		boolean[] values = new boolean[bytes.length];
		for (int c = 0; c < bytes.length; c++) {
			values[c] = bytes[c] != 0;
		}
		return values;
	}

	public static short[] toShortArray(byte[] bytes) {
		// Integer division drops a trailing partial item: 5 bytes give 2 shorts and the last byte
		// is not read.
		short[] values = new short[bytes.length / Short.BYTES];
		ByteBuffer.wrap(bytes).asShortBuffer().get(values);
		return values;
	}

	public static int[] toIntegerArray(byte[] bytes) {
		int[] values = new int[bytes.length / Integer.BYTES];
		ByteBuffer.wrap(bytes).asIntBuffer().get(values);
		return values;
	}

	public static long[] toLongArray(byte[] bytes) {
		long[] values = new long[bytes.length / Long.BYTES];
		ByteBuffer.wrap(bytes).asLongBuffer().get(values);
		return values;
	}

	public static float[] toFloatArray(byte[] bytes) {
		float[] values = new float[bytes.length / Float.BYTES];
		ByteBuffer.wrap(bytes).asFloatBuffer().get(values);
		return values;
	}

	public static double[] toDoubleArray(byte[] bytes) {
		double[] values = new double[bytes.length / Double.BYTES];
		ByteBuffer.wrap(bytes).asDoubleBuffer().get(values);
		return values;
	}

	public static BigInteger[] toBigIntegerArray(byte[] bytes) {
		byte[][] items = split(bytes);
		BigInteger[] values = new BigInteger[items.length];
		for (int c = 0; c < items.length; c++) {
			values[c] = new BigInteger(items[c]);
		}
		return values;
	}

	public static String[] toStringArray(byte[] bytes) {
		byte[][] items = split(bytes);
		String[] values = new String[items.length];
		for (int c = 0; c < items.length; c++) {
			values[c] = new String(items[c], StandardCharsets.UTF_8);
		}
		return values;
	}

	private static byte[] join(byte[][] items) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(stream)) {
			// Layout: a 4-byte count, then for each item a 4-byte length and its bytes, all
			// big-endian. Example: texts "a" and "bc" give 00000002, 00000001, 61, 00000002, 6263,
			// which is 15 bytes.
			out.writeInt(items.length);
			for (byte[] item : items) {
				out.writeInt(item.length);
				out.write(item);
			}
		} catch (IOException ex) {
			// The IOException is part of DataOutputStream's signature; writing to memory does not
			// raise it, and here it is rethrown unchecked.
			throw new IllegalStateException(ex);
		}
		return stream.toByteArray();
	}

	private static byte[][] split(byte[] bytes) {
		try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
			// The count sizes the outer array. readFully then needs each stated length in full, so
			// short input raises EOFException, rethrown as IllegalArgumentException. Bytes after
			// the last item are ignored.
			byte[][] items = new byte[in.readInt()][];
			for (int c = 0; c < items.length; c++) {
				items[c] = new byte[in.readInt()];
				in.readFully(items[c]);
			}
			return items;
		} catch (IOException ex) {
			throw new IllegalArgumentException("Malformed array bytes", ex);
		}
	}
}
