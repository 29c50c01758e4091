/*
 * Stores value bundle collections in an embedded HSQLDB file database, keyed by an element path,
 * using two tables: one row per bundle and one row per value definition. open connects through
 * HSQLDatabaseManager, creates the tables and prepares the statements held in fields, so it must
 * run before any load, save or delete. Loading lists the bundle names for a path, then reads each
 * bundle's row and value rows and rebuilds definitions and values through ConfigHandler. Saving
 * deletes every bundle under the path and writes the new rows in one transaction. Deleting removes
 * every bundle under the path and commits.
 */
package com.melrelia.valuebundle.persistence.factory.provider.hsqldb;

import com.melrelia.common.utils.ElementPath;
import com.melrelia.common.utils.SourceType;
import com.melrelia.common.utils.Version;
import com.melrelia.valuebundle.core.ConfigHandler;
import com.melrelia.valuebundle.core.VName;
import com.melrelia.valuebundle.core.ValueBundle;
import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.core.ValueDefinition;
import com.melrelia.valuebundle.core.ValueDefinitionBundle;
import com.melrelia.valuebundle.core.ValueException;
import com.melrelia.valuebundle.core.ValueTypeException;
import com.melrelia.valuebundle.persistence.api.PersistenceServiceException;
import com.melrelia.valuebundle.persistence.api.PersistenceType;
import com.melrelia.valuebundle.persistence.api.VBCPersistence;

import java.io.Serializable;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HSQLDBPersistence implements VBCPersistence {

	private static final Logger LOGGER = LoggerFactory.getLogger(HSQLDBPersistence.class);
	/**
	 * A null value is written to the value column as this marker, and buildValues turns the same
	 * marker back into null, so null survives a save and load.
	 */
	public static final String NULL_STRING = "";
	
	// table build strings
	private static final String createBundleTable = "CREATE TABLE bundle (path VARCHAR(256), bundle VARCHAR(256), description VARCHAR(256), allowed BOOLEAN, transient BOOLEAN, version VARCHAR(256), required VARCHAR(256))";
	/**
	 * Column order matters: buildValues reads the SELECT * rows by position, with name at index 2,
	 * class at 3, array at 4 and value at 5.
	 */
	private static final String createValueTable = "CREATE TABLE value (path VARCHAR(256), bundle VARCHAR(256), name VARCHAR(256), class VARCHAR(256), array BOOLEAN, value VARCHAR(256))";
	
	// insert strings
	private static final String insertBundle = "INSERT INTO bundle (path,bundle,description,allowed,transient,version,required) VALUES (?,?,?,?,?,?,?);";
	private static final String insertValue = "INSERT INTO value (path,bundle,name,class,array,value) VALUES (?,?,?,?,?,?);";
	
	// select strings
	private static final String getBundleNames = "SELECT bundle FROM bundle WHERE path = ?;";
	/**
	 * The match is exact, so '%' or '_' in a path or bundle name is an ordinary character.
	 */
	private static final String getBundle = "SELECT * FROM bundle WHERE path = ? AND bundle = ?;";
	/**
	 * Returns every value row of one bundle; like getBundle it goes through executeStatement with
	 * both parameters bound.
	 */
	private static final String getValue = "SELECT * FROM value WHERE path = ? AND bundle = ?;";
	
	// delete strings
	private static final String deleteBundle = "DELETE FROM bundle WHERE path = ? AND bundle = ?;";
	/**
	 * Uses the same match as deleteBundle, so both tables lose the same path and bundle rows.
	 */
	private static final String deleteValue = "DELETE FROM value WHERE path = ? AND bundle = ?;";
	
	// database management for database connection
	private HSQLDatabaseManager databaseManager;
	
	/**
	 * These fields are prepared once by createStatements during open and reused on every call;
	 * each use sets all parameters again before executing, so no values carry over between
	 * bundles.
	 */
	private PreparedStatement insertBundleStatement;
	private PreparedStatement insertValueDefinitionStatement;
	
	private PreparedStatement getBundleNamesStatement;
	private PreparedStatement getBundleStatement;
	private PreparedStatement getValueStatement;
	
	private PreparedStatement deleteBundleStatement;
	private PreparedStatement deleteValueStatement;
	
	/**
	 * Each database opened by name keeps its files under this directory.
	 */
	private Path home;
	
	
	/**
	 * A failed mkdirs is only logged, not thrown, so the constructor completes either way.
	 */
	public HSQLDBPersistence(final Path home) throws PersistenceServiceException {
		if (home.toFile().exists() == false) {
			if (home.toFile().mkdirs() == true) {
				LOGGER.info("Made new directories :'" + home + "'!");
			} else {
				LOGGER.error("Making new directories fails at '" + home + "'!");
			}
		}
		this.home = home;
	}
		
	@Override
	public boolean open(final String name) throws PersistenceServiceException {
		// The database files live under home/name; a failed connection throws.
		try {
			databaseManager = new HSQLDatabaseManager(home.resolve(name));
		} catch (SQLException ex) {
			throw new PersistenceServiceException("SQLException by open: " + home.resolve(name), ex);
		}
		if (databaseManager == null) {
			return false;
		}
		
		// The tables must exist before createStatements prepares the statements that name them.
		createTables();
		
		createStatements();
		
		return true;
	}

	@Override
	public ValueBundleCollection loadValueBundleCollection(final ElementPath path) throws PersistenceServiceException {
		// Each bundle name costs two more queries, one for its bundle row and one for its value
		// rows.
		List<VName> bundleNames = getValueBundleNames(path.toString());
		
		ValueBundleCollection valueBundleCollection = new ValueBundleCollection();
		
		for (VName bundleName : bundleNames) {
			ValueBundle valueBundle = loadValueBundle(path.toString(), bundleName);
			valueBundleCollection.addValueBundle(valueBundle);
		}
		
		valueBundleCollection.setSource(SourceType.db_hsql);
		
		return valueBundleCollection;
	}
	
	/**
	 * The old rows are deleted and the new ones written in one transaction, so a failed insert
	 * keeps the old collection.
	 */
	@Override
	public boolean saveValueBundleCollection(final ElementPath path, final ValueBundleCollection valueBundleCollection) throws PersistenceServiceException {
		try {
			// Deletes and inserts run on the same connection with autocommit off, so none of them
			// become permanent until the commit below.
			for (VName bundleName : getValueBundleNames(path.toString())) {
				deleteValueBundle(path.toString(), bundleName);
			}
			
			for (ValueBundle valueBundle : valueBundleCollection.getValueBundles()) {
				saveValueBundle(path.toString(), valueBundle);
			}
			commit();
		} catch (PersistenceServiceException | RuntimeException ex) {
			try {
				// The rollback undoes the deletes as well as any inserts already executed; a
				// rollback failure is attached to the original exception instead of replacing it.
				databaseManager.rollback();
			} catch (SQLException rollbackEx) {
				ex.addSuppressed(rollbackEx);
			}
			throw ex;
		}
		
		return true;
	}
	
	@Override
	public boolean deleteValueBundleCollection(final ElementPath path) throws PersistenceServiceException {
		List<VName> bundleNames = getValueBundleNames(path.toString());
		
		// With no rows for the path, the method returns false and skips the commit, since nothing
		// changed.
		if (bundleNames.isEmpty()) {
			return false;
		}
		
		for (VName bundleName : bundleNames) {
			deleteValueBundle(path.toString(), bundleName);
		}
		commit();
		
		return true;
	}
	
	@Override
	public void close() throws PersistenceServiceException {
		
	}

	@Override
	public PersistenceType getPersistenceType() {
		return PersistenceType.HSQL;
	}

	/**
	 * A failing CREATE, as when the tables exist from an earlier open of the same database, is
	 * logged at debug level and ignored, so reopening an existing database works.
	 */
	private void createTables() throws PersistenceServiceException {
		try (PreparedStatement createBundleTableStatement = databaseManager.getPreparedStatement(createBundleTable);
				PreparedStatement createValueTableStatement = databaseManager.getPreparedStatement(createValueTable)) {
			createBundleTableStatement.execute();
			createValueTableStatement.execute();
		} catch(SQLException ex) {
			LOGGER.debug("tables already exitsts");
		}
	}
	
	private void createStatements() throws PersistenceServiceException {
		try {
			insertBundleStatement = databaseManager.getPreparedStatement(insertBundle);
			insertValueDefinitionStatement = databaseManager.getPreparedStatement(insertValue);
			
			getBundleNamesStatement = databaseManager.getPreparedStatement(getBundleNames);
			getBundleStatement = databaseManager.getPreparedStatement(getBundle);
			getValueStatement = databaseManager.getPreparedStatement(getValue);
			
			deleteBundleStatement = databaseManager.getPreparedStatement(deleteBundle);
			deleteValueStatement = databaseManager.getPreparedStatement(deleteValue);
		} catch(SQLException ex) {
			throw new PersistenceServiceException("SQLException by build tables: ", ex);
		}
	}
	
	/**
	 * Passing null as the bundle name makes executeStatement bind only the single path parameter
	 * this query has; a name that VName rejects aborts the whole listing.
	 */
	private List<VName> getValueBundleNames(final String path) throws PersistenceServiceException {
		if (path == null) {
			throw new NullPointerException("path is null");
		}
		
		if (getBundleNamesStatement == null) {
			throw new NullPointerException("get getBundleNamesStatement statement is null");
		}
		
		List<Object[]> objectArrayList = executeStatement(getBundleNamesStatement, path, null); 
		
		List<VName> bundleNames = new ArrayList<VName>();
		for (Object[] objectArray : objectArrayList) {
			String bundleNameString = (String)objectArray[0];
			
			try {
				bundleNames.add(new VName(bundleNameString));
			} catch (ValueException ex) {
				throw new PersistenceServiceException("ValueException", ex);
			}
		}
		
		return bundleNames;
	}
	
	/**
	 * Writes the bundle row, then one value row per definition; the caller commits.
	 */
	private void saveValueBundle(final String path, final ValueBundle valueBundle) throws PersistenceServiceException {
		if (valueBundle == null) {
			throw new NullPointerException("value bundle is null");
		}
		
		if (insertBundleStatement == null) {
			throw new NullPointerException("insert bundle statement is null");
		}
		
		if (insertValueDefinitionStatement == null) {
			throw new NullPointerException("insert valueDefinition statement is null");
		}
		
		ValueDefinitionBundle valueDefinitionBundle = valueBundle.getValueDefinitionBundle();
		VName bundleName = valueDefinitionBundle.getName();
		String description = valueDefinitionBundle.getDescription();
		Boolean isAllowed = valueDefinitionBundle.isAllowed();
		Boolean isTransient = valueDefinitionBundle.isTransient();
		Version version = valueDefinitionBundle.getVersion();
		Collection<VName> reqValueDefinitions = valueDefinitionBundle.getRequiredValueNames();
		// Required names are stored as one string with a comma after each name, so a and b give
		// "a,b,"; buildValueBundle splits it back.
		StringBuilder builder = new StringBuilder();
		for (VName reqName : reqValueDefinitions) {
			builder.append(reqName.getNameAsString());
			builder.append(",");
		}
		String reqValueDefinitionsString = builder.toString();
		
		try {
			// Parameter positions follow the column list of insertBundle: path, bundle,
			// description, allowed, transient, version, required.
			insertBundleStatement.setString(1, path);
			insertBundleStatement.setString(2, bundleName.toString());
			insertBundleStatement.setString(3, description);
			insertBundleStatement.setBoolean(4, isAllowed);
			insertBundleStatement.setBoolean(5, isTransient);
			insertBundleStatement.setString(6, version.toString());
			insertBundleStatement.setString(7, reqValueDefinitionsString);
			insertBundleStatement.execute();
		} catch(SQLException ex) {
			throw new PersistenceServiceException("SQLException by saveValueBundle", ex);
		}
		
		// This writes one value row per definition; a null from getValue is stored as NULL_STRING
		// by saveValue.
		for (ValueDefinition valueDefinition : valueDefinitionBundle.getValueDefinitions()) {
			saveValue(path, bundleName, valueDefinition, valueBundle.getValue(valueDefinition));
		}
	}
	
	private void saveValue(final String path, final VName bundleName, final ValueDefinition valueDefinition, final Serializable value) throws PersistenceServiceException {
		VName valueDefinitionName = valueDefinition.getName();
		String valueName = valueDefinitionName.getNameAsString();
		// Only the class name is stored; buildValues passes it back to the ValueDefinition
		// constructor to restore the type.
		String classString = valueDefinition.getType().getName();
		Boolean isArray = valueDefinition.isArray();
		String valueString = NULL_STRING;
		
		if (value != null) {
			valueString = ConfigHandler.getValueAsString(valueDefinition, value);
		}
		
		try {
			insertValueDefinitionStatement.setString(1, path);
			insertValueDefinitionStatement.setString(2, bundleName.toString());
			insertValueDefinitionStatement.setString(3, valueName);
			insertValueDefinitionStatement.setString(4, classString);
			insertValueDefinitionStatement.setBoolean(5, isArray);
			insertValueDefinitionStatement.setString(6, valueString);
			insertValueDefinitionStatement.execute();
		} catch(SQLException ex) {
			throw new PersistenceServiceException("SQLException by saveValueDefinition", ex);
		}
	}
	
	private ValueBundle loadValueBundle(final String path, final VName bundleName) throws PersistenceServiceException {
		if (path == null) {
			throw new NullPointerException("path is null");
		}
		
		if (bundleName == null) {
			throw new NullPointerException("bundle name is null");
		}
		
		if (getBundleStatement == null) {
			throw new NullPointerException("get bundle statement is null");
		}
		
		List<Object[]> objectArrayList = executeStatement(getBundleStatement, path, bundleName.toString()); 
		
		// With duplicate rows, only the first is used, since buildValueBundle reads index 0; with
		// no rows, the method returns null to its caller.
		if (objectArrayList.size() > 1) {
			LOGGER.warn("more than one bundle exists with name '" + bundleName + "', count: " + objectArrayList.size());
		} else if (objectArrayList.size() == 0) {
			LOGGER.warn("no bundle exists with name '" + bundleName + "'");
			return null;
		}
		
		return buildValueBundle(objectArrayList);
		
	}
	
	private ValueBundle buildValueBundle(final List<Object[]> objectArrayList) throws PersistenceServiceException {
		Object[] objectArray = objectArrayList.get(0);
		
		// These indices follow the column order of createBundleTable, because the query is SELECT
		// *.
		String path = (String)objectArray[0];
		String bundleNameString = (String)objectArray[1];
		String description = (String)objectArray[2];
		Boolean isAllowed = (Boolean)objectArray[3];
		Boolean isTransient = (Boolean)objectArray[4];
		String versionString = (String)objectArray[5];
		String reqValueDefinitionsString = (String)objectArray[6];
		
		// The value rows are looked up with the path and name strings exactly as stored in the
		// bundle row.
		Map<VName, ValueDefinitionToSerializable> map = buildValues(path, bundleNameString);
		
		VName bundleName = null;
		Version version = null;
		// The required names are parsed here and set on the definition bundle below.
		Set<VName> reqValueDefinitions = null;
		try {
			bundleName = new VName(bundleNameString);
			version = new Version(versionString);
			// split drops trailing empty strings, so "a,b," gives a and b; an empty stored string
			// gives one empty element, which the isEmpty check skips, leaving no required names.
			String[] split = reqValueDefinitionsString.split(",");
			reqValueDefinitions = new HashSet<VName>(split.length);
			for (String reqString : split) {
				if (reqString.isEmpty() == false) {
					reqValueDefinitions.add(new VName(reqString));
				}
			}
		} catch (ValueException ex) {
			throw new PersistenceServiceException("ValueException: ", ex);
		}
		
		ValueDefinitionBundle valueDefinitionBundle = new ValueDefinitionBundle(bundleName);
		valueDefinitionBundle.setDescription(description);
		valueDefinitionBundle.setAllowed(isAllowed);
		valueDefinitionBundle.setTransient(isTransient);
		valueDefinitionBundle.setVersion(version);
		
		Map<VName, Serializable> valueMap = new HashMap<VName, Serializable>();
		Map.Entry<VName, ValueDefinitionToSerializable> entry = null;
		Iterator<Map.Entry<VName, ValueDefinitionToSerializable>> iter = map.entrySet().iterator();
		// Each entry adds its definition and its value under the same name, so the ValueBundle
		// gets matching keys.
		while(iter.hasNext()) {
			entry = iter.next();
			VName valueName = entry.getKey();
			ValueDefinitionToSerializable pair = entry.getValue();
			
			valueMap.put(valueName, pair.getSerializable());
			valueDefinitionBundle.addValueDefinition(pair.getValueDefinition());
		}
		// This runs after every definition is added, so each required name is looked up in the
		// filled bundle.
		for (VName reqName : reqValueDefinitions) {
			valueDefinitionBundle.getValueRules(reqName).setRequired(true);
		}
		
		return new ValueBundle(valueDefinitionBundle, valueMap);
	}
	
	/**
	 * The bundle row is deleted before its values; the caller commits both deletes together.
	 */
	private void deleteValueBundle(final String path, final VName bundleName) throws PersistenceServiceException {
		if (path == null) {
			throw new NullPointerException("path is null");
		}
		
		if (bundleName == null) {
			throw new NullPointerException("name is null");
		}
		
		if (deleteBundleStatement == null) {
			throw new NullPointerException("delete bundle statement is null");
		}
		
		if (deleteValueStatement == null) {
			throw new NullPointerException("delete valueDefinition statement is null");
		}
		
		try {
			// Both deletes match on path and bundle name, so every row of that bundle goes,
			// duplicates included.
			deleteBundleStatement.setString(1, path);
			deleteBundleStatement.setString(2, bundleName.toString());
			deleteBundleStatement.execute();
			deleteValueStatement.setString(1, path);
			deleteValueStatement.setString(2, bundleName.toString());
			deleteValueStatement.execute();
		} catch(SQLException ex) {
			throw new PersistenceServiceException("SQLException by deleteValueBundle", ex);
		}
	}
	
	/**
	 * With autocommit off, this is the only point where saves and deletes become permanent.
	 */
	private void commit() throws PersistenceServiceException {
		try {
			databaseManager.commit();
		} catch (SQLException ex) {
			throw new PersistenceServiceException("SQLException by commit", ex);
		}
	}
	
	private Map<VName, ValueDefinitionToSerializable> buildValues(final String path, final String bundleName) throws PersistenceServiceException {
		if (path == null) {
			throw new NullPointerException("path is null");
		}
		
		if (getValueStatement == null) {
			throw new NullPointerException("get valueDefinition statement is null");
		}
		
		List<Object[]> objectArrayList = executeStatement(getValueStatement, path, bundleName);
		
		Map<VName, ValueDefinitionToSerializable> map = new HashMap<VName, ValueDefinitionToSerializable>();
		// A value name that appears in more than one row keeps the last row read, because
		// HashMap.put replaces the earlier entry.
		for (Object[] objectArray : objectArrayList) {
			
			String valueNameString = (String)objectArray[2];
			String classString = (String)objectArray[3];
			Boolean isArray = (Boolean)objectArray[4];
			String valueString = (String)objectArray[5];
			
			VName valueDefinitionName = null;
			ValueDefinition valueDefinition;
			try {
				valueDefinitionName = new VName(valueNameString);
				// The definition is rebuilt from the stored class name and array flag; a failure
				// in either constructor is wrapped in PersistenceServiceException.
				valueDefinition = new ValueDefinition(valueDefinitionName, classString, isArray);
			} catch (ValueException ex) {
				throw new PersistenceServiceException("ValueException", ex);
			} catch (ValueTypeException ex) {
				throw new PersistenceServiceException("ValueTypeException", ex);
			}
			
			Serializable value = null;
			// The marker means a stored null, so parsing is skipped and the value stays null.
			if (valueString.equals(NULL_STRING) == false) {
				value = ConfigHandler.getValue(valueDefinition, valueString);
			}
			
			ValueDefinitionToSerializable pair = new ValueDefinitionToSerializable(valueDefinition, value);
			map.put(valueDefinitionName, pair);
		}
		
		return map;
	}
	
	/**
	 * 
	 * @param statement (mandator)
	 * @param path (mandator)
	 * @param bundleName (optional)
	 * @return the select results
	 * @throws PersistenceServiceException
	 */
	private List<Object[]> executeStatement(final PreparedStatement statement, final String path, final String bundleName) throws PersistenceServiceException {
		List<Object[]> objectArrayList = new ArrayList<Object[]>();

		ResultSet resultSet = null;
		try {
			// Parameter 2 is bound only for the two-parameter queries; getBundleNames passes null
			// because it has just the path parameter.
			statement.setString(1, path);
			if (bundleName != null) {
				statement.setString(2, bundleName);
			}
			
			resultSet = statement.executeQuery();
			
			if (resultSet == null) {
				LOGGER.warn("resultset is null");
				return null;
			}

			Object[] objectArray = null;
			int columns = -1;
			
			// The column count is read once from the metadata, and one array of that size is
			// refilled for each row.
			ResultSetMetaData meta   = resultSet.getMetaData();
			columns = meta.getColumnCount();
			objectArray = new Object[columns];
			
			while(resultSet.next()) {
				for (int i=1; i<=columns; i++) {
					// JDBC columns are numbered from 1 and array slots from 0, so column i goes to
					// slot i-1.
					objectArray[i-1] = resultSet.getObject(i);
				}
				
				// The clone is needed because objectArray is reused: without it, two rows would
				// give two references to one array holding only the second row.
				objectArrayList.add(objectArray.clone());
			}
			
			if (resultSet != null) {
				resultSet.close();
			}
		} catch(SQLException ex) {
			throw new PersistenceServiceException("SQLException", ex);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException ex) {
					throw new PersistenceServiceException("SQLException by closing resultset", ex);
				}
			}
		}
		
		return objectArrayList;
	}
	
	/**
	 * Pairs a rebuilt definition with its parsed value, which may be null, so buildValueBundle can
	 * fill both the definition bundle and the value map from one map entry.
	 */
	private static class ValueDefinitionToSerializable {
		
		private ValueDefinition valueDefinition;
		private Serializable serializable;

		public ValueDefinitionToSerializable(final ValueDefinition valueDefinition, final Serializable serializable) {
			this.valueDefinition = valueDefinition;
			this.serializable = serializable;
		}

		public ValueDefinition getValueDefinition() {
			return valueDefinition;
		}

		public Serializable getSerializable() {
			return serializable;
		}
	}
}
