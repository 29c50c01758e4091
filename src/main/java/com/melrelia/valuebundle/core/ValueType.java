/*
 * Defines the fixed set of value types a bundle value can have. It converts values between Java
 * objects, one-byte type codes and strings. Each scalar type has an array twin whose code is the
 * scalar code with the high bit set, and both share the same name, so a name plus an array flag
 * selects a constant. Text goes in through getSerializable, which parses by type and splits arrays
 * on commas. Text comes out through getValueAsString, which finds the type with getType and
 * formats each element. Strings are URL-encoded in UTF-8 and dates use a fixed GMT pattern, so the
 * text one side produces is laid out for the other side to parse.
 */
package com.melrelia.valuebundle.core;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Available value types.
 */
public enum ValueType {

	/**
	 * Constructor arguments are the type code, the fixed size in bytes (-1 when the size varies, 0
	 * for NULL), the name shared with the array twin, the canonical class name of the Java value,
	 * and the array flag.
	 */
	NULL(0,0,"null", "null", false),
	BOOL(1,1, "bool", Boolean.class.getCanonicalName(),false),
	BYTE(2, 1,"byte", Byte.class.getCanonicalName(),false),
	SHORT(3,2,"short", Short.class.getCanonicalName(),false),
	INTEGER(4,4,"int", Integer.class.getCanonicalName(),false),
	LONG(5,8,"long", Long.class.getCanonicalName(),false),
	FLOAT(6,4,"float", Float.class.getCanonicalName(),false),
	DOUBLE(7,8,"double", Double.class.getCanonicalName(),false),
	DECIMAL(8,-1,"decimal", BigDecimal.class.getCanonicalName(),false),
	DATE(9,8,"date", Date.class.getCanonicalName(),false),
	STRING(10,-1,"string", String.class.getCanonicalName(),false),
	URI(11,-1,"uri", URI.class.getCanonicalName(),false),
	BIGINT(12,-1,"bigint", BigInteger.class.getCanonicalName(),false),
	
	
	/**
	 * Array codes are the scalar code plus 128, e.g. BOOL 1 becomes 129; as a signed byte these
	 * codes are negative (129 gives -127, 140 gives -116). NULL has no array twin.
	 */
	BOOL_ARRAY(129,1, "bool", Boolean.class.getCanonicalName(),true),
	BYTE_ARRAY(130, 1,"byte", Byte.class.getCanonicalName(),true),
	SHORT_ARRAY(131,2,"short", Short.class.getCanonicalName(),true),
	INTEGER_ARRAY(132,4,"int", Integer.class.getCanonicalName(),true),
	LONG_ARRAY(133,8,"long", Long.class.getCanonicalName(),true),
	FLOAT_ARRAY(134,4,"float", Float.class.getCanonicalName(),true),
	DOUBLE_ARRAY(135,8,"double", Double.class.getCanonicalName(),true),
	DECIMAL_ARRAY(136,-1,"decimal", BigDecimal.class.getCanonicalName(),true),
	DATE_ARRAY(137,8,"date", Date.class.getCanonicalName(),true),
	STRING_ARRAY(138,-1,"string", String.class.getCanonicalName(),true),
	URI_ARRAY(139,-1,"uri", URI.class.getCanonicalName(),true),
	BIGINT_ARRAY(140,-1,"bigint", BigInteger.class.getCanonicalName(),true);

	/**
	 * Prefix for errors about type names that match no constant; the rejected name is appended.
	 */
	private final static String MESSAGE = "Not supported type:";
    
    /**
     * Kept as int so codes above 127 can be written as plain literals; getIndex narrows it to a
     * byte.
     */
    private final int indexByte;
    private final int count;
    private final String name;
    private final String canonical;
    private final boolean array;

    ValueType(int index, int count, String name, String canonical, boolean array) {
        this.indexByte = index;
        this.count = count;
        this.name = name;
        this.canonical=canonical;
        this.array=array;
    }
    
    /**
     * Returns a byte length.
     * 
     * @return the byte count, or -1 for types of variable length
     */
    public final int getByteCount() {
    	return count;
    }
    
    /**
     * Returns a name of value type.
     * 
     * @return a name
     */
    public final String getName() {
    	return name;
    }


    /**
     * Returns the canonical class name of the Java object.
     * 
     * @return a name
     */
    public final String getCanonical() {
    	return canonical;
    }

    /**
     * Get index byte.
     * 
     * @return a byte,  if first bit is set that is an array type
     */
    public byte getIndex(){
    	// The cast keeps the low 8 bits, so array codes come back negative; getType(byte) compares
    	// against this same narrowed value, so lookups still match.
    	return (byte) indexByte;
    }

    /**
     * Shows the value is as array.
     * 
     * @return true value is an array
     */
    public boolean isArray(){
    	return this.array;
    }

    /**
     * Shows the name included "as ..." statement.
     * 
     * @return a name
     */
    @Override
    public String toString(){
    	// Example: INTEGER_ARRAY prints as 'int as array value'; this text also appears inside the
    	// error message built by getSerializable.
    	return (isArray())?getName()+" as array value":getName()+" as single value";
    }
    
    /**
     * Returns all supported value type names.
     * 
     * @return a list of names
     */
    public static List<String> names(){
    	// Only scalar constants are collected, since each array twin repeats its scalar's name;
    	// the list ends up with 13 names, including 'null'.
    	List<String> list =null;
    	ValueType[] valueTypes = ValueType.values();
    	list = new ArrayList<String>(valueTypes.length);
    	for(ValueType valueType:valueTypes){
    		if(!valueType.isArray()){
    			list.add(valueType.getName());
    		}
    	}
    	// Sorted alphabetically, so the order runs bigint, bool, byte, date and so on to uri, not
    	// declaration order.
    	Collections.<String>sort(list);
    	return list;
    }
    
    /**
     * Returns value type as object from a byte.
     * 
     * @param b a index byte value
     * @return an Object array where index 0 is an Integer and index 1 a Boolean of array type
     */
    public static Object[] setTypeAsByte(byte b){
		boolean isArray=false;
    	// Clears the high bit: for b = (byte)0x84 (INTEGER_ARRAY), b & 0xff is 132 and this leaves
    	// 4.
    	byte myByte = (byte) (b & 0xff & ~(1 << 7));
    	// The & 0xff first widens the signed byte to 0..255; the test holds only when bit 7 is
    	// set, e.g. 132 & 128 = 128.
    	if((b & 0xff & (1 << 7))==128){
    		isArray = true;
    	}
    	// Only the low four bits are kept, which covers codes 0 to 12; the result is a type
    	// number, not a constant, and getTypeAsByte(int, boolean) turns it back into a code.
    	Integer typeNumber = myByte & 0x0F;
    	// Example: code 132 yields {4, true}; code 11 yields {11, false}.
    	return new Object[]{typeNumber,isArray};
    }
    
    
    /**
     * Builds a code from a scalar type number and an array flag, the inverse of setTypeAsByte: 4
     * with true becomes 132, which byteValue narrows to -124, the same value
     * INTEGER_ARRAY.getIndex() returns.
     */
    public static byte getTypeAsByte(int index,boolean isArray){
    	if(isArray){
    		index|=(1 << 7);
    	}
    	return Integer.valueOf(index).byteValue();
    }
    
    /**
     * Linear search over all constants; returns null when no constant has this code, so callers
     * must check the result.
     */
    public static ValueType getType(byte b){
    	for(ValueType  type:ValueType.values()){
    		if(b==type.getIndex()){
    			return type;
    		}
    	}
    	return null;
    }
    
 
    public static byte getTypeAsByte(ValueType type){
    	return type.getIndex();
    }

    
    /**
     * Resolves the constant from a name and an array flag, then parses; an unknown name fails with
     * ValueTypeException before any parsing.
     */
    public static Serializable getSerializable(String typeName,boolean array,String valueAsString) throws ValueTypeException{
    	return getSerializable(ValueType.getType(typeName, array), valueAsString);
    }
    
    /**
     * Parses the text form of one value of the given type. Scalars are parsed directly. Array
     * types are split on commas and each piece is parsed recursively as the matching scalar type,
     * giving a typed array such as Integer[]. Number and URI syntax errors are rethrown as
     * ValueTypeException with the cause attached.
     */
    public static Serializable getSerializable(ValueType type,String valueAsString) throws ValueTypeException{
    	Serializable retValue = null;
        try {
        	// Built from toString, so the message reads e.g. "Not supported type 'int as single
        	// value'".
        	String messageNST = "Not supported type '"+type+"'";
	        if(!type.isArray()){
	            if (type.equals(ValueType.NULL)) {
	            	retValue = null;
	            } else if (type.equals(ValueType.STRING)) {
	                try {
	                    // Reverses the URL encoding applied on output, so '%2C' becomes ',' and
	                    // '+' becomes a space.
	                    retValue = URLDecoder.decode(valueAsString, "UTF-8");
	                } catch (UnsupportedEncodingException e) {
	                    throw new ValueTypeException(ValueType.STRING, "UnsupportedEncodingException by decode '"+valueAsString+"'",e);
	                }
	            } else if (type.equals(ValueType.INTEGER)) {
	                // The number parsers throw NumberFormatException on malformed or out-of-range
	                // text, e.g. '300' for BYTE; the catch at the end of this method converts it.
	                retValue = Integer.valueOf(valueAsString);
	            } else if (type.equals(ValueType.LONG)) {
	                retValue = Long.valueOf(valueAsString);
	            } else if (type.equals(ValueType.FLOAT)) {
	                retValue = Float.valueOf(valueAsString);
	            } else if (type.equals(ValueType.DOUBLE)) {
	                retValue = Double.valueOf(valueAsString);
	            } else if (type.equals(ValueType.SHORT)) {
	                retValue = Short.valueOf(valueAsString);
	            } else if (type.equals(ValueType.BYTE)) {
	                retValue = Byte.valueOf(valueAsString);
	            } else if (type.equals(ValueType.BOOL)) {
	                    // Accepts 'true' or 'false' in any letter case; anything else, including
	                    // '1' or an empty string, is rejected.
	                    if(valueAsString.equalsIgnoreCase("true")){
	                        retValue = true;
	                    }else if(valueAsString.equalsIgnoreCase("false")){
	                        retValue = false;
	                    }else{
	                            throw new ValueTypeException(ValueType.BOOL, "Not supported bool value '"+valueAsString+"'");
	                    }
	            } else if(type.equals(ValueType.URI)){
	                    retValue = new URI(valueAsString);
	            } else if(type.equals(ValueType.BIGINT)){
	                    retValue = new BigInteger(valueAsString); 
	            } else if(type.equals(ValueType.DATE)){
	                    // Parse failures are reported as ValueTypeException by getDateFromString
	                    // itself.
	                    retValue = ValueType.getDateFromString(valueAsString); 	            
	            } else if(type.equals(ValueType.DECIMAL)){
	                    retValue = new BigDecimal(valueAsString); 	                        
	            } else{
	                    throw new ValueTypeException(null, messageNST);
	            }
	        }else{
	            // StringTokenizer skips empty pieces, so '1,,2' gives two elements and an empty
	            // string gives a zero-length array; countTokens sizes the array before any token
	            // is read.
	            StringTokenizer partTokenizer = new StringTokenizer(valueAsString,",");
	            int countToken = partTokenizer.countTokens();
	            Serializable[] partRetValue = null;
	            ValueType partType =null;
	            if (type.equals(ValueType.NULL)) {
	            	retValue=null;
	            } else if (type.equals(ValueType.STRING_ARRAY)){
	                // The array's runtime class matches the type, so getType(Serializable) later
	                // maps it back to the same array constant.
	                partRetValue = new String[countToken];
	                partType = ValueType.STRING;
	            } else if (type.equals(ValueType.INTEGER_ARRAY)){
	                partRetValue = new Integer[countToken];
	                partType = ValueType.INTEGER;
	            } else if (type.equals(ValueType.LONG_ARRAY)){
	                partRetValue = new Long[countToken];
	                partType = ValueType.LONG;
	            } else if (type.equals(ValueType.SHORT_ARRAY)){
	                partRetValue = new Short[countToken];
	                partType = ValueType.SHORT;
	            } else if (type.equals(ValueType.BOOL_ARRAY)){
	                partRetValue = new Boolean[countToken];
	                partType = ValueType.BOOL;
	            } else if (type.equals(ValueType.DOUBLE_ARRAY)){
	                partRetValue = new Double[countToken];
	                partType = ValueType.DOUBLE;
	            } else if (type.equals(ValueType.FLOAT_ARRAY)){
	                partRetValue = new Float[countToken];
	                partType = ValueType.FLOAT;
	            } else if (type.equals(ValueType.URI_ARRAY)){
	            	partRetValue = new URI[countToken];
	                partType = ValueType.URI;
	            } else if (type.equals(ValueType.BIGINT_ARRAY)){
	            	partRetValue = new BigInteger[countToken];
	                partType = ValueType.BIGINT;
	            } else if (type.equals(ValueType.BYTE_ARRAY)){
	            	partRetValue = new Byte[countToken];
	                partType = ValueType.BYTE;
	            } else if (type.equals(ValueType.DATE_ARRAY)){
	            	partRetValue = new Date[countToken];
	                partType = ValueType.DATE;
	            } else if (type.equals(ValueType.DECIMAL_ARRAY)){
	            	partRetValue = new BigDecimal[countToken];
	                partType = ValueType.DECIMAL;        	            	            	
	            }else {
	                throw new ValueTypeException(null, messageNST);
	            } 
	            int c = 0;
	            while(partTokenizer.hasMoreTokens()){
	                // Each element is parsed as the scalar type; if one element fails, the whole
	                // call throws and no partial array is returned.
	                partRetValue[c]= ValueType.getSerializable(partType, partTokenizer.nextToken());
	                c++;
	            }
	            retValue = partRetValue;
	        }
        } catch(NumberFormatException numberFormatException){
            // Only a NumberFormatException raised directly in this call reaches here; one from an
            // array element was already converted by the inner call and tagged with the scalar
            // type.
            throw new ValueTypeException(type, "NumberFormatException catch at value string '"+valueAsString+"'",numberFormatException);
        } catch (URISyntaxException e) {
            // Only new URI throws this, so the type is fixed to URI.
            throw new ValueTypeException(ValueType.URI, "URISyntaxException catch at value string '"+valueAsString+"'",e);
        } 
        return retValue;
    
    }

    /**
     * Maps a type name and an array flag to a constant by comparing with getName. The comparison
     * is case-sensitive, so 'Int' is rejected. 'null' maps to NULL even when an array is
     * requested, since NULL has no array twin.
     */
    public static ValueType getType(String typeName, boolean array) throws ValueTypeException{
    	if(!array){
            if (typeName.equals(ValueType.NULL.getName())) {
            	return ValueType.NULL;
            } else if (typeName.equals(ValueType.STRING.getName())) {
            	return ValueType.STRING;
            } else if (typeName.equals(ValueType.INTEGER.getName())) {
            	return ValueType.INTEGER;
            } else if (typeName.equals(ValueType.LONG.getName())) {
            	return ValueType.LONG;
            } else if (typeName.equals(ValueType.FLOAT.getName())) {
            	return ValueType.FLOAT;
            } else if (typeName.equals(ValueType.DOUBLE.getName())) {
            	return ValueType.DOUBLE;
            } else if (typeName.equals(ValueType.SHORT.getName())) {
            	return ValueType.SHORT;
            } else if (typeName.equals(ValueType.BYTE.getName())) {
            	return ValueType.BYTE;
            } else if (typeName.equals(ValueType.BOOL.getName())) {
            	return ValueType.BOOL;
            } else if (typeName.equals(ValueType.URI.getName())) {
            	return ValueType.URI;                
            } else if (typeName.equals(ValueType.BIGINT.getName())) {
            	return ValueType.BIGINT;
            } else if (typeName.equals(ValueType.DATE.getName())) {
            	return ValueType.DATE;	            	
            } else if (typeName.equals(ValueType.DECIMAL.getName())) {
            	return ValueType.DECIMAL;	               
            } else {
                throw new ValueTypeException(null, MESSAGE+typeName);
            }

    	} else{ // Array
            if (typeName.equals(ValueType.NULL.getName())) {
            	return ValueType.NULL;	            	
            } else if (typeName.equals(ValueType.STRING.getName())) {
            	return ValueType.STRING_ARRAY;
            } else if (typeName.equals(ValueType.INTEGER.getName())) {
            	return ValueType.INTEGER_ARRAY;
            } else if (typeName.equals(ValueType.LONG.getName())) {
            	return ValueType.LONG_ARRAY;
            } else if (typeName.equals(ValueType.FLOAT.getName())) {
            	return ValueType.FLOAT_ARRAY;
            } else if (typeName.equals(ValueType.DOUBLE.getName())) {
            	return ValueType.DOUBLE_ARRAY;
            } else if (typeName.equals(ValueType.SHORT.getName())) {
            	return ValueType.SHORT_ARRAY;
            } else if (typeName.equals(ValueType.BYTE.getName())) {
            	return ValueType.BYTE_ARRAY;
            } else if (typeName.equals(ValueType.BOOL.getName())) {
            	return ValueType.BOOL_ARRAY;
            } else if (typeName.equals(ValueType.URI.getName())) {
            	return ValueType.URI_ARRAY;                
            } else if (typeName.equals(ValueType.BIGINT.getName())) {
            	return ValueType.BIGINT_ARRAY;
            } else if (typeName.equals(ValueType.DATE.getName())) {
            	return ValueType.DATE_ARRAY;	            	
            } else if (typeName.equals(ValueType.DECIMAL.getName())) {
            	return ValueType.DECIMAL_ARRAY;	               
            } else {
                throw new ValueTypeException(null, MESSAGE+typeName);
            }
    	}
    }

    /**
     * Finds the constant from the runtime class of a value; a null value maps to NULL and an
     * unrecognised class yields null rather than an exception. An Object[] holding Integers
     * matches no branch, because instanceof tests the array's own class.
     */
    public static ValueType getType(Serializable value) throws ValueTypeException{
    	if (value == null) {
            return ValueType.NULL;
    	} else if (value instanceof java.lang.String[]) {
            return ValueType.STRING_ARRAY;
    	} else if (value instanceof java.lang.Integer[]) {
            return ValueType.INTEGER_ARRAY;
    	} else if (value instanceof java.lang.Short[]) {
            return ValueType.SHORT_ARRAY;
    	} else if (value instanceof java.lang.Byte[]) {
            return ValueType.BYTE_ARRAY;
    	} else if (value instanceof java.net.URI[]) {
            return ValueType.URI_ARRAY;
    	} else if (value instanceof java.math.BigInteger[]) {
            return ValueType.BIGINT_ARRAY;
    	} else if (value instanceof java.util.Date[]) {
            return ValueType.DATE_ARRAY;
    	} else if (value instanceof java.lang.Float[]) {
            return ValueType.FLOAT_ARRAY;
    	} else if (value instanceof java.lang.Double[]) {
            return ValueType.DOUBLE_ARRAY;
    	} else if (value instanceof java.lang.Long[]) {
            return ValueType.LONG_ARRAY;
    	} else if (value instanceof java.lang.Boolean[]) {
            return ValueType.BOOL_ARRAY;
    	} else if (value instanceof java.math.BigDecimal[]) {
            return ValueType.DECIMAL_ARRAY;
    	} else if (value instanceof java.lang.String) {
            return ValueType.STRING;
    	} else if (value instanceof java.lang.Integer) {
            return ValueType.INTEGER;
    	} else if (value instanceof java.lang.Short) {
            return ValueType.SHORT;
    	} else if (value instanceof java.lang.Byte) {
            return ValueType.BYTE;
    	} else if (value instanceof java.net.URI) {
            return ValueType.URI;
    	} else if (value instanceof java.math.BigInteger) {
            return ValueType.BIGINT;
    	} else if (value instanceof java.util.Date) {
            return ValueType.DATE;
    	} else if (value instanceof java.lang.Float) {
            return ValueType.FLOAT;
    	} else if (value instanceof java.lang.Double) {
            return ValueType.DOUBLE;
    	} else if (value instanceof java.lang.Long) {
            return ValueType.LONG;
    	} else if (value instanceof java.lang.Boolean) {
            return ValueType.BOOL;
    	} else if (value instanceof java.math.BigDecimal) {
            return ValueType.DECIMAL;
    	} 
    	return null;
    }



    /**
     * Get a array String as "," separated.
     *        
     * @param value the value as java Object
     * @return a ',' separated String
     * @throws ValueTypeException exception for not supported types
     */
    public static String getValueAsString(Serializable value) throws ValueTypeException {
    	// An array constant's name is its element name (INTEGER_ARRAY gives 'int'), so the private
    	// overload formats each element with scalar rules.
    	ValueType componentValueType = ValueType.getType(value);
        StringBuffer b = new StringBuffer();
        if(componentValueType.isArray()){
            // c counts the elements still to write, so a comma follows every element but the last:
            // {1, 2, 3} gives '1,2,3' and an empty array gives ''.
            int c = ((Serializable[])value).length;
            for(Serializable v:((Serializable[])value)){
                b.append(ValueType.getValueAsString(componentValueType.getName(),v));
                if(c>1){
                    b.append(",");
                }
                c--;
            }
        }else{
            b.append(ValueType.getValueAsString(componentValueType.getName(),value));
        }
        return b.toString();
    }


    /**
     * Get a Date object by parsing a string  
     * with the following format: yyyy-MM-dd'T'HH:mm:ss.S
     * 
     * @param dateString date as string
     * @return a Date object
     * @throws ValueTypeException if the string has not the expected format
     */
    public static Date getDateFromString(String dateString) throws ValueTypeException {
		Date retDate = null;
		// A new formatter per call means no SimpleDateFormat instance is shared across threads.
		// The single S reads the fraction as a millisecond count, so '.680' is 680 ms but '.5' is
		// 5 ms.
		SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
		// Parsing in GMT makes the result independent of the JVM's default time zone and matches
		// getShortStringFromDate.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			retDate=dateFormat.parse(dateString);
		} catch (ParseException e) {
			// The ParseException is not attached as a cause; only the expected pattern is
			// reported.
			throw new ValueTypeException(ValueType.DATE,"Date has not a correct format, use 'yyyy-MM-ddTHH:mm:ss.S'");
		}		
		return retDate;
	}

    /**
     * Get a string from a Date object by format: 
     * 'yyyy-MM-ddTHH:mm:ss.S' 
     * 
     * @param date java Date object
     * @return a string like '2009-11-24T12:22:13.680'
     */
	public static String getShortStringFromDate(Date date){
		// The calendar uses the default zone, but only the instant passes through it, so the GMT
		// formatter below decides the printed fields.
		GregorianCalendar cal=new GregorianCalendar();
		cal.setTime(date);
	    SimpleDateFormat dateFormatter= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
	    dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
	    // S prints milliseconds without padding, so 5 ms prints as '.5', which getDateFromString
	    // reads back as 5 ms.
	    return dateFormatter.format(cal.getTime());
	}



    /**
     * Get a String for a single value.
     *        
     * @param valueTypeName the name of the value type
     * @param value the value as java Object
     * @return a String
     * @throws ValueTypeException exception for not supported types
     */
    private static String getValueAsString(String valueTypeName,Serializable value) throws ValueTypeException{
    	// Dispatches on the type name, which a scalar shares with its array twin, so this formats
    	// a single element.
    	if(valueTypeName==null){
    		throw new ValueTypeException(null,"Type is null");
    	}
        String retValue = null;
        if (valueTypeName.equals(NULL.getName())) { // Null
            // NULL becomes an empty string, which getSerializable with NULL turns back into null.
            retValue =""; // Setting as empty string
        } else if(valueTypeName.equals(STRING.getName())){
            try {
                // Encoding turns commas into %2C, so a string element cannot break the
                // comma-separated array format.
                retValue = URLEncoder.encode(value.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new ValueTypeException(ValueType.STRING, "UnsupportedEncodingException by encode '"+value.toString()+"'",e);
            } 
        } else if(valueTypeName.equals(ValueType.BYTE.getName())){
            retValue = value.toString();
        } else if(valueTypeName.equals(ValueType.SHORT.getName())){
            retValue = value.toString();
        } else if(valueTypeName.equals(ValueType.INTEGER.getName())){
            retValue = value.toString();
        } else if(valueTypeName.equals(ValueType.LONG.getName())){
            retValue = value.toString();
        } else if(valueTypeName.equals(ValueType.FLOAT.getName())){
            retValue = value.toString();
        } else if(valueTypeName.equals(ValueType.DOUBLE.getName())){
            retValue = value.toString();
        } else if(valueTypeName.equals(ValueType.BOOL.getName())){
            retValue = value.toString();
        } else if(valueTypeName.equals(ValueType.URI.getName())){
            retValue = value.toString();
        } else if (valueTypeName.equals(ValueType.BIGINT.getName())){
            retValue = value.toString();
        } else if(valueTypeName.equals(ValueType.DATE.getName())){            
            // Dates go through the fixed GMT pattern instead of Date.toString, so
            // getDateFromString can parse the output.
            retValue = ValueType.getShortStringFromDate((Date)value);
        } else if(valueTypeName.equals(ValueType.DECIMAL.getName())){            
            retValue = ((BigDecimal)value).toString();
        } else {
            throw new ValueTypeException(null, MESSAGE+valueTypeName);
        }
        return retValue;
    }



}
