package com.melrelia.valuebundle.persistence.factory.provider.vbcdb;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One database of the VBC store: entries keyed by a string, kept in one file that is written
 * again after every change.
 */
public class Database {

	private final Path file;
	/**
	 * LinkedHashMap keeps the first insertion order, so the file lists entries in that order.
	 * Storing under an existing key keeps its old position.
	 */
	private final Map<String, byte[]> entries = new LinkedHashMap<>();

	/**
	 * Reads the layout that write() produces: an entry count, then for each entry a modified-UTF-8
	 * key, a byte length and that many bytes. When the file does not exist, the database starts
	 * empty.
	 */
	Database(Path file) throws DatabaseException {
		this.file = file;
		if (Files.exists(file)) {
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
				int count = in.readInt();
				for (int c = 0; c < count; c++) {
					String key = in.readUTF();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					entries.put(key, data);
				}
			} catch (IOException ex) {
				throw new DatabaseException("Cannot read database '" + file + "'", ex);
			}
		}
	}

	/**
	 * Sets the entry's data to what is stored under its key, or null.
	 */
	public synchronized void get(DatabaseEntry entry) throws DatabaseException {
		entry.setData(entries.get(entry.key));
	}

	public synchronized void set(DatabaseEntry entry) throws DatabaseException {
		entries.put(entry.key, entry.getData());
		write();
	}

	/**
	 * @return false if nothing was stored under the entry's key
	 */
	public synchronized boolean delete(DatabaseEntry entry) throws DatabaseException {
		if (entries.remove(entry.key) == null) {
			return false;
		}
		write();
		return true;
	}

	public void close() throws DatabaseException {
	}

	private void write() throws DatabaseException {
		// The temporary file sits next to the target, so the atomic move stays on one file system
		// and readers never see a half-written database.
		Path temp = file.resolveSibling(file.getFileName() + ".tmp");
		try {
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(temp)))) {
				out.writeInt(entries.size());
				for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
					// writeUTF rejects keys longer than 65535 encoded bytes with an IOException,
					// which surfaces as a DatabaseException.
					out.writeUTF(entry.getKey());
					out.writeInt(entry.getValue().length);
					out.write(entry.getValue());
				}
			}
			Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException ex) {
			throw new DatabaseException("Cannot write database '" + file + "'", ex);
		}
	}
}
