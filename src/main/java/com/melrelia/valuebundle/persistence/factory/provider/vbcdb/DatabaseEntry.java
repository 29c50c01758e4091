package com.melrelia.valuebundle.persistence.factory.provider.vbcdb;

/**
 * A key of the VBC store with the data stored under it.
 */
public class DatabaseEntry {

	/**
	 * Package-private and final, so only the store reads the key and it never changes.
	 */
	final String key;
	private byte[] data;

	public DatabaseEntry(String key) {
		this.key = key;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
