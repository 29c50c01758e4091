package com.melrelia.valuebundle.core;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.melrelia.common.utils.SourceType;

/**
 * Beinhaltet einen Namen und einen Typ fuer einen Wert.
 * 
 */
public class ValueDefinition implements Comparable<ValueDefinition> {
  private static final Logger LOGGER = LoggerFactory.getLogger(ValueDefinition.class);

  /**
   * Never null after construction; every constructor and setName reject a null name.
   */
  private VName               name;

  /**
   * May stay null when built from a name only; isArray, generateValue, toString and
   * getDefaultValue then throw a NullPointerException.
   */
  private ValueType           type;
  private SourceType          source = SourceType.undefined;

  /**
   * Erzeugt eine neue {@link ValueDefinition}. Es wurde kein Typ uebergeben, daher bleibt der Typ {@code null}.
   * 
   * @param name
   *          Der Name der <code>ValueDefinition</code> als {@link VName}.
   * @throws ValueException
   *           Wenn ein <code>null</code> Name uebergeben wurde.
   */
  public ValueDefinition(VName name) throws ValueException {
    if (name == null) {
      throw new ValueException("Name is null");
    }
    this.name = name;
  }

  /**
   * 
   * @param name
   * @param typeByte
   * @throws ValueException
   */
  public ValueDefinition(VName name, byte typeByte) throws ValueException {
    if (name == null) {
      throw new ValueException("Name is null");
    }
    this.name = name;
    // The type byte is mapped through ValueType, whose handling of unknown bytes decides whether
    // the type ends up null.
    this.type = ValueType.getType(typeByte);
  }

  /**
   * Erzeugt eine neue {@link ValueDefinition}.
   * 
   * @param name
   *          Der Name der <code>ValueDefinition</code> als {@link VName}.
   * @param type
   *          Der Name des Typs als <code>String</code> der <code>ValueDefinition</code> als {@link ValueType}.
   * @param isArray
   *          Wenn <code>true</code> ist der Typ ein array
   * @throws ValueException
   *           Wenn der Name der <code>ValueDefinition</code> <code>null</code> ist.
   * @throws ValueTypeException
   *           Wenn der uebergebene Typ nicht definiert ist.
   */
  public ValueDefinition(VName name, String type, boolean isArray) throws ValueException, ValueTypeException {
    if (name == null) {
      throw new ValueException("Name is null");
    }
    if (type == null) {
      throw new ValueTypeException(null, "Value type is null");
    }

    this.name = name;
    this.type = ValueType.getType(type, isArray);
  }

  /**
   * Erzeugt eine neue {@link ValueDefinition}.
   * 
   * @param name
   *          Der Name der <code>ValueDefinition</code> als {@link VName}.
   * @param type
   *          Der Typ der <code>ValueDefinition</code> als {@link ValueType}.
   * @throws ValueException
   *           Wenn der Name der <code>ValueDefinition</code> <code>null</code> ist.
   * @throws ValueTypeException
   *           Wenn der uebergebene Typ <code>null</code> ist.
   */
  public ValueDefinition(VName name, ValueType type) throws ValueException, ValueTypeException {
    if (name == null) {
      throw new ValueException("Name is null");
    }
    if (type == null) {
      throw new ValueTypeException(null, "Value type is null");
    }

    this.name = name;
    this.type = type;
  }

  /**
   * Gibt den Namen der <code>ValueDefinition</code> zurueck.
   * 
   * @return Der Name der <code>ValueDefinition</code> als {@link VName}.
   */
  public VName getName() {
    return name;
  }

  /**
   * Setzt den Namen der <code>ValueDefinition</code> auf den uebergebenen Wert.
   * 
   * @param name
   *          Der Name der <code>ValueDefinition</code> als {@link VName}.
   * @throws ValueException
   *           Wenn der Name der <code>ValueDefinition</code> <code>null</code> ist.
   */
  @Deprecated
  public void setName(VName name) throws ValueException {
    if (name == null) {
      throw new ValueException("Name is null");
    }
    this.name = name;
  }

  /**
   * Prueft, ob das uebergebene Objekt zum Typ der <code>ValueDefinition</code> casten kann. Wenn nicht wird eine
   * {@link ValueTypeException} generiert.
   * 
   * @param obj
   * @throws ValueTypeException
   * @throws ValueException
   */
  public void checkCasting(Serializable obj) throws ValueException, ValueTypeException {
    // ClassCastException and ClassNotFoundException are both wrapped into a ValueTypeException.
    try {
      if (type == null) {
        throw new ValueTypeException(null, "Type is null");
      }
      String canonical = type.getCanonical();

      // A null value is accepted for any type without a check.
      if (obj != null) {
        if (type.isArray()) {
          // For array types each element is checked against the element class; a value that is not
          // an array fails this cast and is reported as a cast error.
          for (Serializable o : ((Serializable[]) obj)) {
            checkCanonicalCasting(canonical, o);
          }
        } else {
          checkCanonicalCasting(canonical, obj);
        }
      }

    } catch (ClassCastException e) {
      throw new ValueTypeException(ValueType.STRING, "Single value cannot cast with class '" + type + "'", e);

    } catch (ClassNotFoundException e) {
      throw new ValueTypeException(ValueType.STRING, "Class '" + type + "' not found", e);
    }
  }

  /**
   * Ermittelt, ob der Typ der <code>ValueDefinition</code> ein Array beinhaltet.
   * 
   * @return Wenn <code>true</code> beinhaltet der Typ der <code>ValueDefinition</code> ein Array.
   */
  public boolean isArray() {
    return type.isArray();
  }

  /**
   * Erzeugt einen Wert als {@link Serializable} von dem uebergebenen {@link String} mit dem definierten Typ mit Array
   * (siehe {@link #isArray()}) von dieser <code>ValueDefinition</code>.
   * 
   * @param value
   *          Der Wert als <code>String</code>.
   * @return Der Wert als {@link Serializable} mit dem definierten Typ mit Array (siehe {@link #isArray()} von dieser
   *         <code>ValueDefinition</code>.
   * @throws ValueException
   * @throws ValueTypeException
   */
  public Serializable generateValue(String value) throws ValueException, ValueTypeException {
    return generateValue(value, type.getName(), type.isArray());
  }

  /**
   * Gibt den Typ der <code>ValueDefinition</code> zurueck.
   * 
   * @return Der Typ der <code>ValueDefinition</code> als {@link ValueType}.
   */
  public ValueType getType() {
    return type;
  }

  /**
   * Gibt den Source-Type der <code>ValueDefinition</code> zurueck.
   * 
   * @return Der Source-Type der {@link ValueDefinition}.
   */
  public SourceType getSource() {
    // setSource accepts null, so a null source is mapped to undefined here.
    if (source == null) {
      return SourceType.undefined;
    }
    return source;
  }

  /**
   * Setzt den Source-Type der <code>ValueDefinition</code> auf den uebergebenen Wert.
   * 
   * @param source
   *          Der Source-Type der {@link ValueDefinition}.
   */
  public void setSource(SourceType source) {
    this.source = source;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;

    if (obj == null)
      return false;

    if (getClass() != obj.getClass())
      return false;

    // Equality compares toString output, so name, type name, array flag and source must all match.
    if (this.toString().equals(((ValueDefinition) obj).toString())) {
      return true;
    }

    return false;
  }

  /**
   * Equal definitions have equal names, so the name gives the hash.
   *
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    return getName().hashCode();
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // JSON-like text that equals relies on; changing the fields or their format changes equality.
    return "{\"n\":\"" + getName().toString() + "\",\"t\":\"" + getType().getName() + "\",\"a\":\"" + getType().isArray() + "\",\"s\":\"" + getSource().name() + "\"}";
  }

  /**
   * Erzeugt eine Kopie des Objektes.
   * 
   * @return Kopie des Objektes.
   */
  public ValueDefinition copy() {
    try {
      // Rebuilt from type name and array flag, so the copy goes through the same type lookup as
      // the string constructor.
      ValueDefinition copy = new ValueDefinition(getName().copy(), type.getName(), type.isArray());
      copy.setSource(getSource());
      return copy;

    } catch (ValueException | ValueTypeException e) {}
    return null;
  }

  /**
   * Bestimmt den Typ des uebergebenen Objektes.
   * 
   * @param obj
   *          Das uebergebene Objekt.
   * @return Der Typ des uebergebenen Objektes.
   * @throws ValueException
   * @throws ValueTypeException
   */
  public static ValueType getValueType(Serializable obj) throws ValueException, ValueTypeException {
    return ValueType.getType(obj);
  }

  /**
   * @param value
   * @return
   */
  public Serializable getValue(String value) {
    // Both null and an empty string give null instead of a parsed value.
    if (value == null || value.isEmpty()) {
      return null;
    }

    try {
      return ValueType.getSerializable(type, value);

    } catch (ValueTypeException e) {
      LOGGER.error("ValueTypeException by get value for string: " + value, e);
    }

    return null;
  }

  /**
   * @param value
   * @return
   */
  public String getValueAsString(Serializable value) {
    try {
      return ValueType.getValueAsString(value);

    } catch (ValueTypeException e) {
      LOGGER.error("ValueTypeException by get value as string for value: " + value, e);
    }

    return null;
  }

  /**
   * Erzeugt einen Wert als {@link Serializable} von dem uebergebenen {@link String} mit dem uebergebenen Typ und Array.
   * 
   * @param value
   *          Der Wert als <code>String</code>.
   * @param type
   *          Der Name des Typs des zu erzeugenden Wertes als <code>String</code> .
   * @param isArray
   *          Wenn <code>true</code>, dann ist der zu erzeugende Wert ein Array.
   * @return
   * @throws ValueException
   * @throws ValueTypeException
   *           wenn der Typ nicht gefunden wurde
   */
  public static Serializable generateValue(String value, String type, boolean isArray) throws ValueException, ValueTypeException {
    Serializable valueAsObject = null;

    // A null type name gives null and no exception.
    if (type != null) {
      valueAsObject = ValueType.getSerializable(type, isArray, value);
    }

    return valueAsObject;
  }

  /**
   * Ueberprueft, ob der uebergebene Wert den uebergebenen Typ besitzt.
   * 
   * @param value
   *          Der Wert als <code>String</code>, welcher zu ueberpruefen ist.
   * @param type
   *          Der Name des Typs als <code>String</code>.
   * @param isArray
   *          Wenn <code>true</code>, dann ist der zu pruefende Wert ein Array.
   * @return <code>true</code> Wenn der Wert den uebergebenen Typ besitzt.
   * @throws ValueTypeException
   *           Wenn der uebergebene Typ nicht definiert ist.
   */
  public static boolean checkValue(String value, String type, boolean isArray) throws ValueTypeException {
    // Only a ValueException counts as a bad value; a ValueTypeException for an unknown type still
    // reaches the caller.
    try {
      generateValue(value, type, isArray);
      return true;

    } catch (ValueException e) {

    }
    return false;
  }

  /**
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo(ValueDefinition valuedef) {
    // The argument's name is compared to this one's, so the natural order is reversed and sorting
    // runs by descending name.
    return valuedef.getName().compareTo(name);
  }

  /**
   * Gibt den Default-Wert fuer den Typ zurueck, bei unbekanntem Typ {@code null}.
   * 
   * @return
   */
  public Serializable getDefaultValue() {
    // Array types are compared with the array constants, scalar types with the scalar ones.
    if (type.isArray()) {
      if (type.equals(ValueType.STRING_ARRAY)) {
        return new String[] { new String() };

      } else if (type.equals(ValueType.BYTE_ARRAY)) {
        return new Byte[] { Byte.valueOf((byte) 0x00) };

      } else if (type.equals(ValueType.SHORT_ARRAY)) {
        return new Short[] { Short.valueOf((short) 0) };

      } else if (type.equals(ValueType.INTEGER_ARRAY)) {
        return new Integer[] { 0 };

      } else if (type.equals(ValueType.LONG_ARRAY)) {
        return new Long[] { 0L };

      } else if (type.equals(ValueType.FLOAT_ARRAY)) {
        return new Float[] { 0.0f };

      } else if (type.equals(ValueType.DOUBLE_ARRAY)) {
        return new Double[] { 0.0 };

      } else if (type.equals(ValueType.BOOL_ARRAY)) {
        return new Boolean[] { false };

      } else if (type.equals(ValueType.URI_ARRAY)) {
        return new URI[] { URI.create("") };

      } else if (type.equals(ValueType.BIGINT_ARRAY)) {
        return new BigInteger[] { BigInteger.valueOf(0L) };

      } else if (type.equals(ValueType.DATE_ARRAY)) {
        // The default date is the current time, not a fixed value, so two calls can give different
        // defaults.
        return new Date[] { new Date() };

      } else if (type.equals(ValueType.DECIMAL_ARRAY)) {
        return new BigDecimal[] { BigDecimal.valueOf(0L) };
      }
    } else {
      if (type.equals(ValueType.STRING)) {
        return new String();

      } else if (type.equals(ValueType.BYTE)) {
        return Byte.valueOf((byte) 0x00);

      } else if (type.equals(ValueType.SHORT)) {
        return Short.valueOf((short) 0);

      } else if (type.equals(ValueType.INTEGER)) {
        return Integer.valueOf(0);

      } else if (type.equals(ValueType.LONG)) {
        return Long.valueOf(0L);

      } else if (type.equals(ValueType.FLOAT)) {
        return Float.valueOf(0.0f);

      } else if (type.equals(ValueType.DOUBLE)) {
        return Double.valueOf(0.0);

      } else if (type.equals(ValueType.BOOL)) {
        return Boolean.valueOf(false);

      } else if (type.equals(ValueType.URI)) {
        // An empty URI string is a valid relative URI, so URI.create does not throw here.
        return URI.create("");

      } else if (type.equals(ValueType.BIGINT)) {
        return BigInteger.valueOf(0L);

      } else if (type.equals(ValueType.DATE)) {
        return new Date();

      } else if (type.equals(ValueType.DECIMAL)) {
        return BigDecimal.valueOf(0L);
      }
    }

    // Returned for a type that has no default listed above.
    return null;
  }

  /**
   * @param canonical
   * @param o
   * @throws ClassCastException
   * @throws ClassNotFoundException
   */
  private static void checkCanonicalCasting(String canonical, Serializable o) throws ClassCastException, ClassNotFoundException {
    // Resolves the class by its canonical name; a nested class name would not be found and leads
    // to ClassNotFoundException.
    Class.forName(canonical).cast(o);
  }
}
