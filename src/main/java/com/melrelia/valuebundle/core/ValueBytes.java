/*
 * Holds one typed value as a type byte plus value bytes, and converts between that form and Java
 * objects. The constructor taking a ValueType and an object encodes through calculateBytes. That
 * method casts the object to the class matching the type and hands it to ByteArrayConverter,
 * passing the boxed arrays of the numeric and boolean types through PrimitivObjectArrayConverter
 * first. getValue runs the matching reverse branch for the stored type byte. Decimals, texts, URIs
 * and big integers travel as UTF-8 text, and dates as millisecond longs from Date.getTime.
 * getBytesAsStream writes the compact form, type byte first, which the byte-array constructor
 * reads back.
 */
package com.melrelia.valuebundle.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValueBytes {
  /**
   * Used to log conversion failures, which are not passed on to callers.
   */
  private static final Logger         LOGGER     = LoggerFactory.getLogger(ValueBytes.class);

  /**
   * Encoded value without the type byte. It stays null if calculateBytes matches no type branch.
   */
  private byte[]                      valueBytes;
  /**
   * Type code as produced by ValueType.getTypeAsByte. getValue maps it back with ValueType.getType
   * to choose the decoding branch.
   */
  private byte                        typeByte;

  /**
   * Erzeugt ein Objekt aus einem Objekt mit dem uebergebenen Typ.
   * 
   * @param type
   * @param obj
   */
  public ValueBytes(ValueType type, Serializable obj) {
    // The type byte is set before encoding, so it is stored even when calculateBytes fails.
    typeByte = ValueType.getTypeAsByte(type);

    try {
      // An IOException from encoding is only logged, and the object keeps whatever valueBytes held
      // at that point. A ClassCastException from an object of the wrong class is not caught here
      // and leaves the constructor.
      calculateBytes(type, obj);
    } catch (IOException e) {
      LOGGER.error("IOException: ", e);
    }
  }

  /**
   * Erzeuge ValueBytes Objekt aus einem kompakten byte Array.
   * 
   * @param bytes
   * @throws ValueException
   */
  public ValueBytes(byte[] bytes) throws ValueException {
    // The compact layout puts the type in the first byte. An empty array throws
    // ArrayIndexOutOfBoundsException here, and a null array throws NullPointerException.
    typeByte = bytes[0];
    // Copies the remaining bytes, so later changes to the input array do not affect this object.
    // For example, {t, a, b} gives typeByte t and valueBytes {a, b}, and a one-byte array gives
    // empty value bytes.
    valueBytes = Arrays.copyOfRange(bytes, 1, bytes.length);
  }

  /**
   * Erzeuge ValueBytes Objekt aus dem Typbyte und den Wertebytes.
   * 
   * @param typeByte
   * @param valueBytes
   * @throws ValueException
   */
  public ValueBytes(byte typeByte, byte[] valueBytes) throws ValueException {
    this.typeByte = typeByte;
    // Unlike the compact constructor, this one keeps a reference to the caller's array rather than
    // a copy.
    this.valueBytes = valueBytes;
  }

  /**
   * Gibt die Wertebytes zurueck.
   * 
   * @return
   */
  public byte[] getValueBytes() {
    // Returns a copy, so callers cannot change the stored bytes through the result.
    return valueBytes.clone();
  }

  /**
   * Gibt das Typbyte zurueck.
   * 
   * @return
   */
  public byte getTypeByte() {
    return typeByte;
  }

  /**
   * Gibt das Objekt von den vorhanden Bytes zurueck.
   * 
   * @return
   */
  public Serializable getValue() {
    ValueType type = ValueType.getType(typeByte);

    if (type == ValueType.BOOL_ARRAY) {
      // Each array branch first decodes primitives with ByteArrayConverter and then passes them
      // through PrimitivObjectArrayConverter. This is the reverse of the matching branch in
      // calculateBytes.
      return PrimitivObjectArrayConverter.convertBooleanArray(ByteArrayConverter.toBooleanArray(valueBytes));

    } else if (type == ValueType.BYTE_ARRAY) {
      return PrimitivObjectArrayConverter.convertByteArray(ByteArrayConverter.toByteArray(valueBytes));

    } else if (type == ValueType.SHORT_ARRAY) {
      return PrimitivObjectArrayConverter.convertShortArray(ByteArrayConverter.toShortArray(valueBytes));

    } else if (type == ValueType.INTEGER_ARRAY) {
      return PrimitivObjectArrayConverter.convertIntegerArray(ByteArrayConverter.toIntegerArray(valueBytes));

    } else if (type == ValueType.LONG_ARRAY) {
      return PrimitivObjectArrayConverter.convertLongArray(ByteArrayConverter.toLongArray(valueBytes));

    } else if (type == ValueType.FLOAT_ARRAY) {
      return PrimitivObjectArrayConverter.convertFloatArray(ByteArrayConverter.toFloatArray(valueBytes));

    } else if (type == ValueType.DOUBLE_ARRAY) {
      return PrimitivObjectArrayConverter.convertDoubleArray(ByteArrayConverter.toDoubleArray(valueBytes));

    } else if (type == ValueType.BIGINT_ARRAY) {
      return ByteArrayConverter.toBigIntegerArray(valueBytes);

    } else if (type == ValueType.DECIMAL_ARRAY) {
      // Decimal arrays are read back from the texts of the decimals, which keep their scale.
      String[] stringArray = ByteArrayConverter.toStringArray(valueBytes);
      BigDecimal[] bigDecimalArray = new BigDecimal[stringArray.length];
      for (int c = 0; c < (stringArray.length); c++) {
        bigDecimalArray[c] = new BigDecimal(stringArray[c]);
      }
      return bigDecimalArray;

    } else if (type == ValueType.DATE_ARRAY) {
      // Date arrays are stored as one long per date, holding its milliseconds from Date.getTime.
      long[] longArray = ByteArrayConverter.toLongArray(valueBytes);
      Date[] dateArray = new Date[longArray.length];
      for (int c = 0; c < (longArray.length); c++) {
        // Each Date is rebuilt from its milliseconds, so the value survives the round trip
        // exactly.
        dateArray[c] = new Date(longArray[c]);
      }
      return dateArray;

    } else if (type == ValueType.STRING_ARRAY) {
      return ByteArrayConverter.toStringArray(valueBytes);

    } else if (type == ValueType.URI_ARRAY) {
      return toURIArray();

    } else if (type == ValueType.BOOL) {
      return ByteArrayConverter.toBoolean(valueBytes);

    } else if (type == ValueType.BYTE) {
      return ByteArrayConverter.toByte(valueBytes);

    } else if (type == ValueType.SHORT) {
      return ByteArrayConverter.toShort(valueBytes);

    } else if (type == ValueType.INTEGER) {
      return ByteArrayConverter.toInteger(valueBytes);

    } else if (type == ValueType.LONG) {
      return ByteArrayConverter.toLong(valueBytes);

    } else if (type == ValueType.FLOAT) {
      return ByteArrayConverter.toFloat(valueBytes);

    } else if (type == ValueType.DOUBLE) {
      return ByteArrayConverter.toDouble(valueBytes);

    } else if (type == ValueType.DECIMAL) {
      // A single decimal likewise is read from its text, so 1.25 comes back as 1.25.
      return new BigDecimal(ByteArrayConverter.toString(valueBytes));

    } else if (type == ValueType.DATE) {
      return new Date(ByteArrayConverter.toLong(valueBytes));

    } else if (type == ValueType.STRING) {
      return ByteArrayConverter.toString(valueBytes);

    } else if (type == ValueType.URI) {
      try {
        // On a malformed URI the error is logged and control falls through to the final return
        // null.
        return new URI(ByteArrayConverter.toString(valueBytes));
      } catch (URISyntaxException e) {
        LOGGER.error("URISyntaxException", e);
      }

    } else if (type == ValueType.BIGINT) {
      // The text holds the decimal digits written by BigInteger.toString in calculateBytes.
      return new BigInteger(ByteArrayConverter.toString(valueBytes));
    }

    // Reached when the type byte matches no branch or a URI fails to parse.
    return null;
  }

  /**
   * Decodes the stored texts and parses each one into a URI.
   */
  private Serializable toURIArray() {
    String[] stringArray = ByteArrayConverter.toStringArray(valueBytes);
    URI[] uriArray = new URI[stringArray.length];

    for (int c = 0; c < stringArray.length; c++) {
      try {
        uriArray[c] = new URI(stringArray[c]);
      } catch (URISyntaxException e) {
        LOGGER.error("URISyntaxException", e);
        // A single bad element makes the whole result null instead of a partly filled array.
        return null;
      }
    }

    return uriArray;
  }

  /**
   * Produces the compact layout read by the byte-array constructor. For example, type byte t with
   * value bytes {a, b} yields {t, a, b}.
   */
  public ByteArrayOutputStream getBytesAsStream() {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    try {
      // write(int) keeps only the low eight bits, which is exactly the type byte.
      stream.write(typeByte);
      // OutputStream.write(byte[]) declares IOException, hence the try block, although the failure
      // is only logged.
      stream.write(valueBytes.clone());
    } catch (IOException e) {
      LOGGER.error("IOException: " + e.getMessage());
    }

    return stream;
  }

  /**
   * Berechnet die Wertebytes aus dem Objekt mit dem uebergebenen Typ.
   * 
   * @param type
   * @param obj
   * @throws IOException
   */
  private void calculateBytes(ValueType type, Serializable obj) throws IOException {
    // The order of branches does not matter because each compares against a distinct ValueType
    // constant. A type matching no branch leaves valueBytes unchanged.
    if (type == ValueType.BOOL_ARRAY) {
      // The cast fixes the expected Java class for each type, for example Boolean[] for
      // BOOL_ARRAY.
      valueBytes = ByteArrayConverter.toByteArray(PrimitivObjectArrayConverter.convertBooleanArray((Boolean[]) obj));

    } else if (type == ValueType.BYTE_ARRAY) {
      valueBytes = ByteArrayConverter.toByteArray(PrimitivObjectArrayConverter.convertByteArray((Byte[]) obj));

    } else if (type == ValueType.SHORT_ARRAY) {
      valueBytes = ByteArrayConverter.toByteArray(PrimitivObjectArrayConverter.convertShortArray((Short[]) obj));

    } else if (type == ValueType.INTEGER_ARRAY) {
      valueBytes = ByteArrayConverter.toByteArray(PrimitivObjectArrayConverter.convertIntegerArray((Integer[]) obj));

    } else if (type == ValueType.LONG_ARRAY) {
      valueBytes = ByteArrayConverter.toByteArray(PrimitivObjectArrayConverter.convertLongArray((Long[]) obj));

    } else if (type == ValueType.FLOAT_ARRAY) {
      valueBytes = ByteArrayConverter.toByteArray(PrimitivObjectArrayConverter.convertFloatArray((Float[]) obj));

    } else if (type == ValueType.DOUBLE_ARRAY) {
      valueBytes = ByteArrayConverter.toByteArray(PrimitivObjectArrayConverter.convertDoubleArray((Double[]) obj));

    } else if (type == ValueType.DECIMAL_ARRAY) {
      // Decimal, date, string, URI and big integer arrays go to ByteArrayConverter without the
      // primitive conversion step.
      valueBytes = ByteArrayConverter.toByteArray((BigDecimal[]) obj);

    } else if (type == ValueType.DATE_ARRAY) {
      valueBytes = ByteArrayConverter.toByteArray((Date[]) obj);

    } else if (type == ValueType.STRING_ARRAY) {
      valueBytes = ByteArrayConverter.toByteArray((String[]) obj);

    } else if (type == ValueType.URI_ARRAY) {
      valueBytes = ByteArrayConverter.toByteArray((URI[]) obj);

    } else if (type == ValueType.BIGINT_ARRAY) {
      valueBytes = ByteArrayConverter.toByteArray((BigInteger[]) obj);

    } else if (type == ValueType.BOOL) {
      valueBytes = ByteArrayConverter.toByteArray(((Boolean) obj).booleanValue());

    } else if (type == ValueType.BYTE) {
      valueBytes = ByteArrayConverter.toByteArray(((Byte) obj).byteValue());

    } else if (type == ValueType.SHORT) {
      valueBytes = ByteArrayConverter.toByteArray(((Short) obj).shortValue());

    } else if (type == ValueType.INTEGER) {
      valueBytes = ByteArrayConverter.toByteArray(((Integer) obj).intValue());

    } else if (type == ValueType.LONG) {
      valueBytes = ByteArrayConverter.toByteArray(((Long) obj).longValue());

    } else if (type == ValueType.FLOAT) {
      valueBytes = ByteArrayConverter.toByteArray(((Float) obj).floatValue());

    } else if (type == ValueType.DOUBLE) {
      valueBytes = ByteArrayConverter.toByteArray(((Double) obj).doubleValue());

    } else if (type == ValueType.DECIMAL) {
      // DECIMAL is encoded as its text, which keeps the scale, like BIGINT below.
      valueBytes = ByteArrayConverter.toByteArray(((BigDecimal) obj).toString().getBytes(StandardCharsets.UTF_8));

    } else if (type == ValueType.DATE) {
      // Stores the date as its milliseconds, which getValue turns back into a Date.
      valueBytes = ByteArrayConverter.toByteArray(((Date) obj).getTime());

    } else if (type == ValueType.STRING) {
      // Texts are UTF-8, whatever the platform charset, as ByteArrayConverter decodes them.
      valueBytes = ByteArrayConverter.toByteArray(((String) obj).getBytes(StandardCharsets.UTF_8));

    } else if (type == ValueType.URI) {
      // URIs and big integers are stored as their text in UTF-8, like strings, so getValue can
      // parse them back.
      valueBytes = ByteArrayConverter.toByteArray(((URI) obj).toString().getBytes(StandardCharsets.UTF_8));

    } else if (type == ValueType.BIGINT) {
      valueBytes = ByteArrayConverter.toByteArray(((BigInteger) obj).toString().getBytes(StandardCharsets.UTF_8));
    }
  }

  /**
   * Erstellt aus der laenge des byte arrays ein byte array.
   * 
   * @param bytes
   * 
   * @return
   */
  private byte[] getLength(byte[] bytes) {
    // Builds the four-byte big-endian length of the given array.
    int length = bytes.length;

    // Shifts take the bytes from most to least significant. For example, a length of 300 (0x12C)
    // gives {0, 0, 1, 44}.
    return new byte[] { (byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) (length) };
  }
}
