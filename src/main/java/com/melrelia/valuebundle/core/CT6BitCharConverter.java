package com.melrelia.valuebundle.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * convert a character string in a short binary sequence and re-convert it to a character string. To 
 * maximize the amount of data we assign each char up to 6 bit. 
 * The supported chars are a-z, numbers, lines, slash and points; some of 
 * the 64 possibilities are left unused. The index of the {@link CT6BitCharConverter#CT_CHAR} 
 * array is stored in the byte[] array. 
 * At last we save theses bits in an 24 bit block as 3 byte, so 4 
 * 6 bit char are stored in 3 byte. If it is needed, the array is filled up to a multiple of four.
 * 
 *
 */
public class CT6BitCharConverter {
	
	/**
	 * Logger
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(CT6BitCharConverter.class);
	
	/**
	 * table of 6 bit characters. The table is the basis for the conversion of characters 
	 * in bit values 0 - 40.
	 */
	private static final char[] CT_CHAR = {'X','1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '.', '-', '_', '/', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
	
	/**
	 * range of alphabetical char
	 */
	private static final int[] ALPHA = {97, 122};
	
	/**
	 * range of numeric char
	 */
	private static final int[] NUMBER = {49, 57};
	
	/**
	 * codes of single chars
	 */
	private static final int ZERO = 48;
	private static final int SLASH = 47;
	private static final int POINT = 46;
	private static final int LINE = 45;
	private static final int U_LINE = 95;
	private static final int X = 88;
	
	
 
	
	/**
	 * Packs a string into the 6-bit index format, four chars per three bytes. The input is trimmed
	 * and lowercased first, so "ABC" encodes as "abc", except that a lowercased 'X' no longer maps
	 * to index 0.
	 */
	public static byte[] convert(String string) {
		byte[] bytesArray;
		byte[] newBytesArray;
		char[] charArray;
		charArray = string.trim().toLowerCase().toCharArray();
		
		int length = charArray.length;
		float modulo = length % 4;
		char[] newCharArray = null;
		
		// if the length is not divisible by four, then fill up with empty chars. 
		if(modulo > 0) {
			// Padding chars are '\0', which getCharIndex maps to index 0 without a warning.
			// Example: length 5 gives modulo 1, so 3 pad chars make length 8.
			int moduloI = (int)( 4 - Math.floor(modulo));
			newCharArray = new char[charArray.length + moduloI];
			System.arraycopy(charArray, 0, newCharArray, 0, length);
			charArray = newCharArray;
			newCharArray = null;
			length += moduloI;
		}
		

		// every four character we got one block of 24 bit. ths has to be converted into
		// 3 byte. every 3 byte are copy in one position of byteArray. so we need 3 * the 
		// one forth block
		int byteCount = (int) Math.ceil((float)length * 0.75f); 
		bytesArray = new byte[byteCount];
		byte[] ll = new byte[4];
		int iCount = 0;
		
		// for every set of four character we get one int array one the 
		// index of the CT_CHAR array plus 6bit
		for (int i = 0; i < length; i+=4) {
			ll[0] = getCharIndex(charArray[i]);
			ll[1] = getCharIndex(charArray[i+1]);
			ll[2] = getCharIndex(charArray[i+2]);
			ll[3] = getCharIndex(charArray[i+3]);
			
			// four 6 bit indexes stored into 3 bytes
			byte[] iA = get3Byte(ll);
			System.arraycopy(iA, 0, bytesArray, iCount, 3);
			iCount += 3;
		}
		
		// The copy made here holds the same bytes as the original, so both branches return equal
		// content; an empty string gives no bytes.
		if( bytesArray.length > 0 && bytesArray[bytesArray.length - 1] != 0) {
			newBytesArray = new byte[bytesArray.length];
			System.arraycopy(bytesArray, 0, newBytesArray, 0, bytesArray.length);
			return newBytesArray;
		} else {
			return bytesArray;
		}
		
	}
	
	/**
	 * 
	 * @param bytes
	 * @return
	 */
	public static String convert(byte[] bytes) {
		StringBuilder buffer = new StringBuilder();
		
		// array to dissolve 3 byte into 4 int value
		byte[] ll;
		byte[] bArray = new byte[3];
		
		// we use a 3 byte array to seperate to four int value each represent the CT_CHAR id and 
		// converts the int value into characters.  
		for (int i = 0; i < bytes.length; i+=3) {
			System.arraycopy(bytes, i, bArray, 0, 3);
			ll = get4Int(bArray);
			// Indexes above 40 fall outside CT_CHAR and throw ArrayIndexOutOfBoundsException, so
			// only bytes produced by convert(String) are accepted.
			buffer.append(CT_CHAR[ll[0]]);
			buffer.append(CT_CHAR[ll[1]]);
			buffer.append(CT_CHAR[ll[2]]);
			buffer.append(CT_CHAR[ll[3]]);
		}
		
		//cut of trailing X
		for( int i = buffer.length() - 1; i>= 0; i--) {
			if(buffer.charAt(i) == 'X') {
				buffer.deleteCharAt(i);
			} else {
				return buffer.toString();
			} 
		}
		
		// all char are X
		return buffer.toString();
	}
	
	/**
	 * 
	 * @param ch
	 * @return
	 */
	private static byte getCharIndex(int ch) {
		byte bit = 0;

		if(ch == U_LINE) {
			bit = 13;
		} else if(ch == LINE) {
			bit = 12;
		} else if(ch == POINT) {
			bit = 11;
		} else if(ch == SLASH) {
			bit = 14;
		} else if(ch == ZERO) {
			bit = 10;
		} else if(ch >= NUMBER[0] && ch <= NUMBER[1]) {
			bit = (byte) (ch - NUMBER[0] + 1); // range between one and nine
		} else if(ch >= ALPHA[0] && ch <= ALPHA[1]){
			bit = (byte) (ch - ALPHA[0] + 15);
		} else if(ch == X) {
			bit = 0;
		} else if(ch != 0){	
			// ingore non char value like the terminal 0 
			LOGGER.warn("not valid char:" + ch);	
		}
		
		return bit;
	}
	
	/**
	 * 
	 * @param ll
	 * @return
	 */
	private static byte[] get4Int(byte[] ll) {
		// Splits 24 bits into four 6-bit values. The masks undo the sign extension from promoting
		// byte to int.
		byte[] four = new byte[4];
		
		four[0] = (byte) (( ll[0] & 0xFC ) >>> 2);
		four[1] = (byte) (((ll[0] & 0x03) << 4 ) | (( ll[1] & 0xF0 ) >>> 4));
		four[2] = (byte) (((ll[1] & 0xF) << 2 ) | (( ll[2] & 0xC0 ) >>> 6));
		four[3] = (byte) (ll[2] & 0x3F);
		
		return four;
	}
	
	/**
	 * 
	 * @param four
	 * @return
	 */
	private static byte[] get3Byte(byte[] four) {
		byte[] bytes = new byte[3];
	
	    // Packs four 6-bit values into 24 bits. Example: indexes 1,2,3,4 give bytes 0x04, 0x20,
	    // 0xC4.
	    bytes[0] = (byte) (( (four[0] & 0x3F) << 2) | ( ( four[1] & 0x30 ) >>> 4 ));
	    bytes[1] = (byte) (( (four[1] & 0x0F) << 4) | ( ( four[2] & 0x3C ) >>> 2 ));
	    bytes[2] = (byte) (( (four[2] & 0x03) << 6) | ( four[3] & 0x3F));

		return bytes;
	}
	
}
