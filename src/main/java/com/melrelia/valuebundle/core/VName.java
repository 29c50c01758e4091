package com.melrelia.valuebundle.core;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The name class.
 *
 */
@SuppressWarnings("serial")
public class VName implements Serializable, Comparable<VName> {

	/**
	 * The logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(VName.class);

	/**
	 * The <code>UNREGULAR_EXPRESSION</code>.
	 */
	public final static String UNREGULAR_EXPRESSION = "[^a-z0-9-._@\\/]";

	/**
	 * The "name array" object.
	 */
	private String[] nameArray = new String[0];

	private static final long serialVersionUID = 6008166238820102811L;

	/**
	 * Constructs a new value name for the provided string.
	 *
	 * @param nameString The name string
	 * @throws ValueException if <code>nameString</code> is <code>null</code> or empty, has no name part, or contains forbidden characters.
	 */
	public VName(final String nameString) throws ValueException {
		// Only null and "" are rejected here. Any other content is checked part by part in
		// getArrayAndCheckName, which also rejects a string of separators only.
		if ((nameString == null) || nameString.equals("")) {
			throw new ValueException("Name string is null or empty");
		}
		nameArray = getArrayAndCheckName(nameString);
	}

	/**
	 * Parse the provided string to a value name.
	 *
	 * @param name The name as string
	 * @return The {@link VName} based on the provided string. <code>null</code> if there are structural errors.
	 */
	public static VName parse(final String name) {
		try {
			return new VName(name);
		} catch (final ValueException ex) {
			// A failed parse is only logged, so callers must handle a null return.
			LOGGER.error("ValueException by init VName: " + name);
		}
		return null;
	}

	/**
	 * Returns the name as array.
	 *
	 * @return a clone of the internal representation as array.
	 */
	public synchronized String[] getNameAsArray() {
		// Returns a clone, so callers cannot change the stored parts through the returned array.
		return nameArray.clone();
	}

	/**
	 * Sets the array name.
	 *
	 * @param nameArray The array name
	 */
	public synchronized void setNameAsArray(final String[] nameArray) {
		// The array is cloned but its parts are not run through the character check the
		// constructor applies.
		this.nameArray = nameArray.clone();
	}

	/**
	 * Returns the name as string.
	 *
	 * @return The string representation of this name
	 */
	public String getNameAsString() {
		return getAsString(nameArray);
	}

	/**
	 * Returns the length of this name string.
	 *
	 * @return The length of the name string
	 */
	@SuppressWarnings("unused")
	public int getLength() throws ValueException {
		return getNameAsString().length();
	}

	/**
	 * Checks equivalence with a name as string.
	 *
	 * @param string - the string to compare to
	 * @return true if equal otherwise false
	 */
	public boolean equivalentTo(final String string) {
		return getNameAsString().equals(string);
	}


	/**
	 * Compares this name to the value of another name.
	 */
	@Override
	public int compareTo(final VName name) {
		// The argument is compared to this name, not the other way round, so natural ordering is
		// descending by string. For example, "b" sorts before "a".
		return name.getNameAsString().compareTo(getNameAsString());
	}

	/**
	 * Returns the value name as string.
	 *
	 * @return The name as provided string
	 */
	@Override
	public synchronized String toString() {
		return getNameAsString();
	}

	/**
	 * Compares this value name to an object.
	 *
	 * @return <code>true</code> if the provided object is equal to this value name; otherwise return <code>false</code>
	 */
	@Override
	public synchronized boolean equals(final Object obj) {
		// Equality uses the joined string, matching hashCode, so names built from the same parts
		// are equal.
		if ((obj instanceof VName) && getNameAsString().equals(((VName) obj).getNameAsString())) {
			return true;
		}
		return false;
	}

	public synchronized boolean hasLast(final VName pName) {

		// Only the last part is compared with the whole string of pName. A part never contains
		// '/', so a pName with groups never matches.
		if (nameArray[nameArray.length - 1].equals(pName.getNameAsString())) {
			return true;
		}
		return false;

	}

	public boolean hasLast(final VName pName, final int groupCount) {
		// The group count must also match. For example, "a/b/c" has 2 groups, so it matches ("c",
		// 2) but not ("c", 1).
		if (nameArray[nameArray.length - 1].equals(pName.getNameAsString()) && (getGroups().length == groupCount)) {
			return true;
		}
		return false;

	}

	/**
	 * Returns the hash code for this object
	 *
	 * @return the current hash code
	 */
	@Override
	public synchronized int hashCode() {
		return getNameAsString().hashCode();
	}

	public synchronized VName copy() {
		// Copying rebuilds through the constructor, so the parts are checked again. The result is
		// null if they fail.
		return buildValueName(nameArray);
	}

	public String[] getGroups() {
		if (!hasGroups()) {
			return new String[0];
		}
		// Groups are every part but the last. For example, "a/b/c" gives ["a","b"].
		final String[] groups = new String[nameArray.length - 1];
		for (int c = 0; c < nameArray.length - 1; c++) {
			groups[c] = nameArray[c];
		}
		return groups;
	}

	public boolean hasGroups() {
		if (nameArray.length > 1) {
			return true;
		}
		return false;
	}

	public String getLastNamePart() {
		return nameArray[nameArray.length - 1];
	}

	public byte[] getBytes() {
		try {
			// Every allowed character is ASCII, so the byte count equals the string length.
			return getNameAsString().getBytes("ASCII");
		} catch (final UnsupportedEncodingException e) {
			return null;
		}
	}


	/**
	 * Generates a value name for the provided string array.
	 *
	 * @param nameArray The String array
	 * @return The generated {@link VName}, <code>null</code> if failed.
	 */
	private static VName buildValueName(final String[] nameArray) {
		try {
			return new VName(getAsString(nameArray));
		} catch (final ValueException ex) {
			LOGGER.error("ValueException:", ex);
		}
		return null;
	}

	/**
	 * Converts the provided array of name parts to a provided string.
	 *
	 * @param nameArray The array of name parts to convert
	 * @return The generated string
	 */
	private static String getAsString(final String[] nameArray) {
		final StringBuilder buffer = new StringBuilder();
		// Parts are joined with '/', the reverse of the tokenizing. For example, ["a","b"] gives
		// "a/b".
		for (int c = 0; c < nameArray.length; c++) {
			if (c == 0) {
				buffer.append(nameArray[0]);
			} else {
				buffer.append("/");
				buffer.append(nameArray[c]);
			}
		}
		return buffer.toString();
	}

	/**
	 * Gets the array for the provided name string.
	 *
	 * @param nameString The name string to convert
	 * @return The array of name parts
	 * @throws ValueException If checking for the string part return <code>false</code>, or there is no part
	 */
	private String[] getArrayAndCheckName(final String nameString) throws ValueException {
		// StringTokenizer skips empty tokens, so "a//b" and "/a/b/" both give ["a","b"].
		final StringTokenizer tokenizer = new StringTokenizer(nameString, "/");
		final int tokenCount = tokenizer.countTokens();
		String[] nameArray = null;
		if (tokenCount > 0) {
			nameArray = new String[tokenCount];
			int c = 0;
			String namePart;
			while (tokenizer.hasMoreTokens()) {
				namePart = tokenizer.nextToken();
				nameArray[c] = convertNamePart(namePart);
				// A part is accepted only if lowercasing and filtering leave it unchanged. For
				// example, "Abc" and "a b" are both rejected.
				if (!nameArray[c].equals(namePart)) {
					throw new ValueException("Name '" + namePart + "' contains forbidden characters!");
				}
				c++;
			}
			return nameArray;
		}
		throw new ValueException("Name string '" + nameString + "' has no name part");
	}

	/**
	 * Takes a string which should be converted to lower case and should has only the character from the regular expression {@link VName#UNREGULAR_EXPRESSION}.
	 *
	 * @param namePart The name part as string
	 * @return The converted string
	 */
	private String convertNamePart(final String namePart) {
		final String lowerString = namePart.toLowerCase();
		// This removes every character outside a-z, 0-9 and - . _ @ \ /. A '/' never reaches here
		// because the tokenizer splits on it.
		return lowerString.replaceAll(UNREGULAR_EXPRESSION, "");
	}

}
