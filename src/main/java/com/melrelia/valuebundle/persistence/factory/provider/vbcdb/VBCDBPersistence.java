/*
 * Stores value bundle collections in a key-value database under the string form of their element
 * path, as bytes produced and read back by ValueBundleMapBytesConverter. The constructor opens an
 * environment in a home directory, and open(name) then picks the database that the load, save and
 * delete methods use. If open has never been called, those methods throw instead of reaching the
 * database. close releases the database handle first and the environment after it, and both are
 * guarded so repeated calls do no further work.
 */
package com.melrelia.valuebundle.persistence.factory.provider.vbcdb;

import com.melrelia.common.utils.ElementPath;
import com.melrelia.common.utils.SourceType;
import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.core.ValueBundleMapBytesConverter;
import com.melrelia.valuebundle.persistence.api.PersistenceServiceException;
import com.melrelia.valuebundle.persistence.api.PersistenceType;
import com.melrelia.valuebundle.persistence.api.VBCPersistence;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VBCDBPersistence implements VBCPersistence
{
    private static final Logger logger = LoggerFactory.getLogger(VBCDBPersistence.class);

    private Database db;
    private Environment environment = null;
    /**
     * Set to false after a successful open and to true once close has released the handle;
     * together with db it tells whether a handle is still live.
     */
    private boolean closed;

    public VBCDBPersistence(Path home) throws PersistenceServiceException
    {
        try
        {
            // The environment is built with a default configuration, and any failure surfaces to
            // the caller as a PersistenceServiceException.
            EnvironmentConfig envConfig = new EnvironmentConfig();
            environment = new Environment(home, envConfig);
        }
        catch (DatabaseException ex)
        {
            throw new PersistenceServiceException("DatabaseException", ex);
        }
    }

    @Override
    public boolean open(String name) throws PersistenceServiceException
    {
        try
        {
            // A second open closes the earlier handle first.
            if (db != null && !closed)
            {
                db.close();
            }
            db = environment.openDatabase(name);
        }
        catch (DatabaseException ex)
        {
            throw new PersistenceServiceException("DatabaseException", ex);
        }
        // If openDatabase gives back no handle, the method returns false and leaves the closed
        // flag as it was.
        if (db != null)
        {
            closed = false;
            return true;
        }
        return false;
    }

    @Override
    public ValueBundleCollection loadValueBundleCollection(ElementPath elementPath) throws PersistenceServiceException
    {
        if (db == null)
        {
            throw new PersistenceServiceException("database is not open!");
        }
        ValueBundleCollection valueBundleCollection = null;
        try
        {
            // The key is the path's string form, so two paths with the same toString share one
            // record; get fills the entry's data in place.
            DatabaseEntry entry = new DatabaseEntry(elementPath.toString());
            db.get(entry);
            byte[] data = entry.getData();
            // A missing or zero-length value means nothing is stored there, so null is returned
            // rather than an empty collection.
            if (data == null || data.length <= 0)
            {
                return null;
            }
            valueBundleCollection = ValueBundleMapBytesConverter.convert(data);
            // Loaded collections are tagged as coming from this database source.
            valueBundleCollection.setSource(SourceType.db_vbc);
        }
        catch (DatabaseException ex)
        {
            throw new PersistenceServiceException("DatabaseException", ex);
        }
        return valueBundleCollection;
    }

    @Override
    public boolean saveValueBundleCollection(ElementPath elementPath, ValueBundleCollection valueBundleCollection)
            throws PersistenceServiceException
    {
        if (db == null)
        {
            throw new PersistenceServiceException("database is not open!");
        }
        try
        {
            DatabaseEntry entry = new DatabaseEntry(elementPath.toString());
            // The whole collection is serialized and written under the key, replacing any earlier
            // value.
            entry.setData(ValueBundleMapBytesConverter.convert(valueBundleCollection));
            db.set(entry);
        }
        catch (DatabaseException ex)
        {
            throw new PersistenceServiceException("DatabaseException", ex);
        }
        return true;
    }

    public boolean deleteValueBundleCollection(ElementPath elementPath) throws PersistenceServiceException
    {
        if (db == null)
        {
            throw new PersistenceServiceException("database is not open!");
        }
        try
        {
            DatabaseEntry entry = new DatabaseEntry(elementPath.toString());
            // When the database reports that nothing was removed, false is returned instead of an
            // exception.
            if (!db.delete(entry))
            {
                return false;
            }
        }
        catch (DatabaseException ex)
        {
            throw new PersistenceServiceException("DatabaseException", ex);
        }
        return true;
    }

    @Override
    public void close()
    {
        try
        {
            if (db != null && !closed)
            {
                db.close();
                closed = true;
            }
            // The environment is closed once the database is closed, or when no database was
            // ever opened, and only once.
            if (environment != null && (closed || db == null))
            {
                environment.close();
                // Clearing the field means a second close skips the environment.
                environment = null;
            }
        }
        catch (DatabaseException ex)
        {
            // Errors while closing are logged and not rethrown, so callers of close never see a
            // DatabaseException.
            logger.error("DatabaseException", ex);
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Only a database that is still open is closed.
        if (db != null && !closed)
        {
            db.close();
        }
    }

    @Override
    public PersistenceType getPersistenceType()
    {
        return PersistenceType.VBC;
    }
}
