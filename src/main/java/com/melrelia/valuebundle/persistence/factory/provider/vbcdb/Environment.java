package com.melrelia.valuebundle.persistence.factory.provider.vbcdb;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The home folder of the VBC store; it holds one file per database name.
 */
public class Environment {

	private final Path home;

	public Environment(Path home, EnvironmentConfig config) throws DatabaseException {
		try {
			// createDirectories also succeeds when the folder already exists, and it creates
			// missing parents.
			this.home = Files.createDirectories(home);
		} catch (IOException ex) {
			throw new DatabaseException("Cannot create the home folder '" + home + "'", ex);
		}
	}

	/**
	 * Opens the database of that name, created on its first write.
	 */
	public Database openDatabase(String name) throws DatabaseException {
		// Each name maps to one file under home, e.g. "plant" gives plant.vbc.
		return new Database(home.resolve(name + ".vbc"));
	}

	public void close() throws DatabaseException {
	}
}
