/*
 * Berkeley DB Java Edition store that maps an ElementPath's bytes to the serialized bytes of a
 * ValueBundleCollection. The constructor makes the home directory if needed and opens a JE
 * environment in it. open then creates or opens one named database, and load, save and delete
 * throw until a database has been opened. close shuts the database handle first and the
 * environment after it, so calls run construct, open, use, close.
 */
package com.melrelia.valuebundle.persistence.factory.provider.bdb;

import com.melrelia.common.utils.ElementPath;
import com.melrelia.common.utils.SourceType;
import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.core.ValueBundleMapBytesConverter;
import com.melrelia.valuebundle.persistence.api.PersistenceServiceException;
import com.melrelia.valuebundle.persistence.api.PersistenceType;
import com.melrelia.valuebundle.persistence.api.VBCPersistence;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.OperationStatus;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BDBPersistence implements VBCPersistence {

    private static final Logger logger = LoggerFactory.getLogger(BDBPersistence.class);
    /**
     * db is non-null once open succeeds, and closed tells whether that handle has since been
     * closed.
     */
    private Database db;
    private Environment environment = null;
    private boolean closed;

    public BDBPersistence(Path home) throws PersistenceServiceException {



        // A failed mkdirs is only logged, and construction still goes on to the Environment call.
        if( !home.toFile().exists() ){
            // directories are not yet made!
            if( home.toFile().mkdirs() ){
                logger.info("Made new directories :'" + home + "'!");
            }else{
                logger.error("Making new directories fails at '" + home + "'!");
            }
        }

        try {

            // Create the environment.
            EnvironmentConfig envConfig = new EnvironmentConfig();

            // Allow the environment to be created if it does not exist
            envConfig.setAllowCreate(true);

            // With allowCreate set, JE creates new environment files when the directory holds
            // none.
            environment = new Environment(home.toFile(), envConfig);
        }catch(DatabaseException ex){
            throw new PersistenceServiceException("DatabaseException", ex);
        }
    }

    @Override
    public boolean open(final String name) throws PersistenceServiceException {

        final DatabaseConfig dbConfig = new DatabaseConfig();
        // A database with this name that does not yet exist is created rather than causing an
        // error.
        dbConfig.setAllowCreate(true);

        try {
            // Passing null as the transaction means no explicit transaction. A second open
            // closes the earlier handle first.
            if( db != null && !closed ) {
                db.close();
            }
            db = environment.openDatabase(null, name, dbConfig);
        }catch(DatabaseException ex){
            throw new PersistenceServiceException("DatabaseException", ex);
        }
        if( db != null ){
            closed = false;
            return true;
        }
        return false;
    }

    @Override
    public ValueBundleCollection loadValueBundleCollection(ElementPath path) throws PersistenceServiceException {

        if( db == null ) {
            throw new PersistenceServiceException("database is not open!");
        }
        ValueBundleCollection valueBundleCollection = null;
        try {
            // The raw path bytes are the key, so the same path always addresses the same record;
            // value starts empty and get fills it.
            DatabaseEntry key = new DatabaseEntry(path.getBytes());
            DatabaseEntry value = new DatabaseEntry();
            OperationStatus operationStatus = db.get(null, key, value, LockMode.DEFAULT);

            // A missing key returns null, the same result as a stored empty value, so callers
            // cannot tell the two apart.
            if( operationStatus != OperationStatus.SUCCESS ){
                return null;
            }
            byte[] data = value.getData();
            if( data != null ) {
                if (data.length > 0) {
                    valueBundleCollection = ValueBundleMapBytesConverter.convert(data);
                }
            }
        }catch(DatabaseException ex){
            throw new PersistenceServiceException("DatabaseException", ex);
        }
        // When the stored value is empty or null, valueBundleCollection stays null.
        if( valueBundleCollection != null ) {
            // Marks the collection as coming from the BDB store.
            valueBundleCollection.setSource(SourceType.db_bdb);
        }
        return valueBundleCollection;
    }

    @Override
    public boolean saveValueBundleCollection(ElementPath path, ValueBundleCollection valueBundleCollection) throws PersistenceServiceException {

        if( db == null ) {
            throw new PersistenceServiceException("database is not open!");
        }

        try {
            DatabaseEntry key = new DatabaseEntry(path.getBytes());
            // JE put inserts a new record or overwrites the one already stored under this key.
            byte[] dataValues = ValueBundleMapBytesConverter.convert(valueBundleCollection);
            DatabaseEntry value = new DatabaseEntry(dataValues);
            OperationStatus operationStatus = db.put(null, key, value);
            if (operationStatus == OperationStatus.SUCCESS) {
                return true;
            }
        }catch(DatabaseException ex){
            throw new PersistenceServiceException("DatabaseException", ex);
        }
        return false;
    }

    @Override
    public boolean deleteValueBundleCollection(ElementPath path) throws PersistenceServiceException {

        if( db == null ) {
            throw new PersistenceServiceException("database is not open!");
        }

        try {
            DatabaseEntry key = new DatabaseEntry(path.getBytes());
            // Deleting a key that is not present gives a non-success status, so the method returns
            // false.
            OperationStatus operationStatus = db.delete(null, key);
            if (operationStatus == OperationStatus.SUCCESS) {
                return true;
            }
        }catch(DatabaseException ex){
            throw new PersistenceServiceException("DatabaseException", ex);
        }
        return false;
    }

    @Override
    public void close() {
        // Errors are logged rather than thrown, so close never reports a failure to its caller.
        try {
            if( db != null ) {
                // The environment is closed only after the database handle has been closed,
                // because JE expects the databases to be closed first.
                if( !closed) {
                    db.close();
                    closed = true;
                }
            }
            // Also closed when no database was opened, and only once.
            if( environment != null ) {
                // Once environment is set to null, further close calls skip this block.
                if( closed || db == null ){
                    environment.close();
                    environment = null;
                }
            }
        }catch(DatabaseException ex){
            logger.error("DatabaseException", ex);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Only a database that is still open is closed.
        if( db != null && !closed ) {
            // Only the database handle is closed here; the environment is left as it is.
            db.close();
        }
    }

    @Override
    public PersistenceType getPersistenceType() {
        // Always BDB, whatever type the factory was configured with.
        return PersistenceType.BDB;
    }
}
