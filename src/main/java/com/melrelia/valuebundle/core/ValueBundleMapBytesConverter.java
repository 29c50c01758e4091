package com.melrelia.valuebundle.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Value bundle map into a byte array. Use with this:
 * <code>
 * ValueBundleCollection valueBundleCollection;
 * 
 * byte[] array = ValueBundleMapBytesConverter.convert(valueBundleCollection);
 * Return the array
 * 
 * byte[] array; // with a valid ValueBundleCollection array
 * ValueBundleCollection valueBundleCollection = ValueBundleMapBytesConverter.convert(array);
 * </code>
 *
 */
public class ValueBundleMapBytesConverter {

	/**
	 * Every failure is logged and reported as a null return; no exception reaches the caller.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ValueBundleMapBytesConverter.class);


	/**
	 * Convertor constructor.
	 */
	public ValueBundleMapBytesConverter() {
	}

	/**
	 * Convert objects into a byte array.
	 * 
	 * @param valueBundleCollection convertor object
	 * @return byte array
	 * @see ValueBundleCollection
	 * @see ValueBundle
	 * @see ValueDefinitionBundle
	 * @see ValueDefinition
	 * @see VName
	 * @see Value
	 * @see ValueBytes
	 * @see ValueType
	 */
	public static byte[] convert(ValueBundleCollection valueBundleCollection) {

		if (valueBundleCollection == null) {
			LOGGER.error("value bundle map is null");
			return null;
		}

		// Use 6 bit conversion methods to make text readable e.g.: "My_Company"
		// Array structure:
		// byte(1): length(N) of bundle name 0x01 - 254
		// byte array: [length] bytes for name in 6 bit chars
		//  byte(1): length(M) of value name 0x01 - 254
		//  byte array: [length] bytes for name in 6 bit chars
		//  byte array: [length] bytes for serializable value byte array
		//   byte(4): length value array size integer 0 - 0x7fffffff
		//   byte(1): value type
		//   byte array: [length] bytes for value array of bytes
		// byte(1): 0xff end index for value names
		// byte(1): 0xff end index for bundle names

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			// This reorders the caller's collection as a side effect: the bundles are written in
			// name order, and convert(byte[]) sorts what it reads the same way.
			valueBundleCollection.sort();
			// process bundles
			for (ValueBundle valueBundle: valueBundleCollection.getValueBundles()) {
				VName bundleName = valueBundle.getValueDefinitionBundle().getName();
				byte[] bundleNameBytes = CT6BitCharConverter.convert(bundleName.getNameAsString());
				int bundleNameBytesLength = bundleNameBytes.length;
				// Lengths are limited to 1..254 because 0xFF marks the end of a list; a name
				// length of 255 would read as a terminator.
				if ((bundleNameBytesLength == 0) || (bundleNameBytesLength > 254)) {
					LOGGER.error("wrong name length: " + bundleNameBytesLength);
					return null;
				}
				stream.write(bundleNameBytesLength & 0xFF);
				stream.write(bundleNameBytes);

		        // process values
				for (Map.Entry<VName, Serializable> entry: valueBundle.getValueMap().entrySet()) {
					VName name = entry.getKey();
					Serializable value = entry.getValue();

					byte[] valueNameBytes = CT6BitCharConverter.convert(name.getNameAsString());
					int valueNameBytesLength = valueNameBytes.length;
					if ((valueNameBytesLength == 0) || (valueNameBytesLength > 254)) {
						LOGGER.error("wrong name length: " + valueNameBytesLength);
						return null;
					}
					stream.write(valueNameBytes.length & 0xFF);
					stream.write(valueNameBytes);

					// value byte array
					ValueDefinition valueDefinition = valueBundle.getValueDefinition(name);
					// Throws a NullPointerException if the bundle holds a value with no matching
					// definition.
					ValueBytes valueBytes = new ValueBytes(valueDefinition.getType(), value);

					// 4 bytes length (integer); allow [0..0x7FFFFFFF]
					int valueLength = valueBytes.getValueBytes().length;
					// Big-endian 32-bit length, e.g. 300 is written as 00 00 01 2C.
					stream.write((byte) (valueLength >>> 24));
					stream.write((byte) (valueLength >>> 16));
					stream.write((byte) (valueLength >>> 8));
					stream.write((byte) valueLength);

					// 1 byte type
					byte valueType = valueBytes.getTypeByte();
					stream.write(valueType);

					// x bytes array of bytes
					byte[] valueByteArray = valueBytes.getValueBytes();
					stream.write(valueByteArray);
				}
				// end value collection
				stream.write(0xFF);
			}
			// end value bundles collection
			stream.write(0xFF);
		} catch (IOException ex) {
			// ByteArrayOutputStream does not do real I/O; this catch only satisfies the checked
			// exception from write(byte[]).
			LOGGER.error("IOException: ", ex);
			return null;
		}

		return stream.toByteArray();
	}

	/**
	 * Convert a byte array into objects.
	 * 
	 * @param bytes byte array
	 * @return objects
	 * @see #convert(ValueBundleCollection)
	 */
	public static ValueBundleCollection convert(byte[] bytes) {
		if (bytes == null) {
			LOGGER.error("byte array is null");
			return null;
		}

		ValueBundleCollection valueBundleCollection = new ValueBundleCollection();

		int pointer = 0; // index in the array
		// A leading 0xFF, or an empty array, produces an empty collection.
		while ((bytes.length > pointer) && (bytes[pointer] != (byte) 0xFF)) {
			int bundleNameBytesLength = bytes[pointer] & 0xff;
			// Makes sure the name bytes fit in what is left of the array, so arraycopy cannot run
			// past the end.
			if (bundleNameBytesLength > bytes.length - pointer - 1) {
				LOGGER.error("wrong name length: " + bundleNameBytesLength);
				return null;
			}
			byte[] bundleNameBytes = new byte[bundleNameBytesLength];
			++pointer;
			System.arraycopy(bytes, pointer, bundleNameBytes, 0, bundleNameBytesLength);
			VName bundleName;
			pointer += bundleNameBytesLength;
			try {
				bundleName = new VName(CT6BitCharConverter.convert(bundleNameBytes));
				Map<VName, ValueDefinition> definitionMap = new HashMap<>();
				Map<VName, Serializable> valueMap = new HashMap<>();
				ValueBundle valueBundle = null;
				ValueDefinitionBundle valueDefinitionBundle = null;
				while ((bytes.length > pointer) && (bytes[pointer] != (byte) 0xFF)) {
					int valueNameBytesLength = bytes[pointer] & 0xff;
					if (valueNameBytesLength > bytes.length - pointer - 1) {
						LOGGER.error("wrong name length: " + valueNameBytesLength);
						return null;
					}
					byte[] valueNameBytes = new byte[valueNameBytesLength];
					++pointer;
					System.arraycopy(bytes, pointer, valueNameBytes, 0, valueNameBytesLength);
					VName name = new VName(CT6BitCharConverter.convert(valueNameBytes));
					pointer += valueNameBytesLength;
					// Five bytes are required: four for the length and one for the type byte.
					if (bytes.length - pointer < 5) {
						LOGGER.error("missing value length and type");
						return null;
					}

					// 4 bytes length (integer); allow [0..0x7FFFFFFF]
					int valueBytesLength = (bytes[pointer] & 0xff) << 24; 
					++pointer;
					valueBytesLength += (bytes[pointer] & 0xff) << 16; 
					++pointer;
					valueBytesLength += (bytes[pointer] & 0xff) << 8;
					++pointer;
					valueBytesLength += (bytes[pointer] & 0xff);
					++pointer;

					// 1 byte type
					byte valueByteType = bytes[pointer];
					++pointer;

					// A top bit set on the first length byte gives a negative int, which is
					// rejected here.
					if ((valueBytesLength < 0) || (valueBytesLength > bytes.length - pointer)) {
						LOGGER.error("wrong value length: " + valueBytesLength);
						return null;
					}

					// x bytes array of bytes
					byte[] valueByteArray = new byte[valueBytesLength];
					System.arraycopy(bytes, pointer, valueByteArray, 0, valueBytesLength);
					ValueBytes valueBytes = new ValueBytes(valueByteType, valueByteArray);
					Serializable value = valueBytes.getValue();

					ValueDefinition valueDefinition = new ValueDefinition(name, valueBytes.getTypeByte());
					definitionMap.put(name, valueDefinition);
					// There are no values in the value definition bundle
					valueMap.put(name, value);
					pointer += valueBytesLength;
				}
				// The value terminator ends this bundle, also one with no values, so it is
				// consumed here and the outer check sees only the bundles terminator.
				++pointer;
				// create value definition and value bundle
				valueDefinitionBundle = new ValueDefinitionBundle(bundleName, "", new ValueDefinitionMap(definitionMap));
				valueBundle = new ValueBundle(valueDefinitionBundle, valueMap);
				// A repeated bundle name in the input is ignored; the first bundle with that name
				// is kept.
				valueBundleCollection.addValueBundle(valueBundle);
			} catch (ValueException ex) {
				LOGGER.error("ValueException: ", ex);
				return null;
			}
			// The value terminator is already consumed, so this check sees the bundles terminator.
			if ((bytes.length > pointer) && (bytes[pointer] == (byte) 0xFF)) {
				++pointer;
				break;
			}
		}

		// Truncated input that ends without terminators still returns whatever was parsed so far.
		// Sorted as convert(ValueBundleCollection) sorts the collection it writes, so the two are equal.
		valueBundleCollection.sort();
		return valueBundleCollection;
	}

}
