/*
 * Resolves an element path through alias files to a value bundle collection and reads, writes or
 * deletes it. Each of the three alias operations defaults the alias directory to the project path,
 * asks a StrategyHandler for the target path and URI, then branches on the URI scheme. The "file"
 * scheme goes to XML or JSON files through the formatter and system services. Schemes starting
 * with "db" go to a persistence opened under the root name of the element path. A null target
 * path, or the http scheme, gives null or false. reset reloads every loader in the map, and
 * deactivate unregisters each one's file from the file watcher.
 */
package com.melrelia.valuebundle.aliashandler.provider;

import com.melrelia.common.filewatcher.api.FileWatcherService;
import com.melrelia.common.filewatcher.api.FileWatcherServiceException;
import com.melrelia.common.logging.api.LoggingService;
import com.melrelia.common.system.api.SystemService;
import com.melrelia.common.system.api.SystemServiceException;
import com.melrelia.common.utils.ElementPath;
import com.melrelia.common.utils.SourceType;
import com.melrelia.valuebundle.aliashandler.api.AliasHandlerException;
import com.melrelia.valuebundle.aliashandler.api.AliasHandlerService;
import com.melrelia.valuebundle.aliashandler.api.SchemeType;
import com.melrelia.valuebundle.aliashandler.provider.strategy.StrategyHandler;
import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.formatter.api.FormatterService;
import com.melrelia.valuebundle.formatter.api.FormatterServiceException;
import com.melrelia.valuebundle.formatter.api.FormatterType;
import com.melrelia.valuebundle.persistence.api.PersistenceService;
import com.melrelia.valuebundle.persistence.api.PersistenceServiceException;
import com.melrelia.valuebundle.persistence.api.PersistenceType;
import com.melrelia.valuebundle.persistence.api.VBCPersistence;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The alias handler service implementation. 
 *  
 */
@Designate(ocd = AliasHandlerConfig.class)
@Component(
        name = "com.melrelia.valuebundle.aliashandler")
public class AliasHandlerServiceImpl implements AliasHandlerService {

    private static final Logger logger = LoggerFactory.getLogger(AliasHandlerServiceImpl.class);
    
    /**
     * Registered with the bundle context in activate.
     */
    @Reference
    private LoggingService loggingService;
    
    
    /**
     * AliasPropertyLoader reads this field directly to make alias paths absolute and to open alias
     * files.
     */
    @Reference
    public SystemService systemService;
    
    @Reference
    private FormatterService formatterService;
    
    @Reference
    private PersistenceService persistenceService;
    
    /**
     * deactivate removes each loader's alias file listener from this watcher.
     */
    @Reference
    public FileWatcherService fileWatcherService;
    
	/**
	 * Alias loaders keyed by alias file path, filled by AliasFileStrategy; reset and deactivate
	 * walk all of them.
	 */
	public Map<Path, AliasPropertyLoader> loaders = new HashMap<>();
	
    /**
     * Set in activate; holds the configuration the component was activated with.
     */
    public AliasHandlerConfig config;
    
    
	/**
	 * The configuration is stored before logging service registration so it is in place before
	 * anything else runs.
	 */
	@Activate
	protected void activate(BundleContext bc, AliasHandlerConfig config) {
	    this.config = config;
	    loggingService.register(bc);
		logger.info("Created service: "+config.name());
	}


	/**
	 * A watcher failure is rethrown wrapped in AliasHandlerException and ends the loop at that
	 * loader.
	 */
	@Deactivate
	protected void deactivate(BundleContext bc, AliasHandlerConfig config) {
		logger.info("Destroyed service");
        for (AliasPropertyLoader loader : loaders.values()) {
             try {
                fileWatcherService.removeFileListener(loader.getFilePath());
            } catch (FileWatcherServiceException ex) {
                throw new AliasHandlerException("SystemServiceException", ex);
            }
        }	    
	}
	
	/**
	 * Returns null when no alias path is found, when the file is missing or when the scheme is
	 * http; database schemes return whatever the persistence loads.
	 */
	@Override
    public ValueBundleCollection getValueBundleCollection(ElementPath elementPath, Path aliasFilePathDir) throws AliasHandlerException {
	    // The directory argument is optional; null means the alias files are looked up under the
	    // project path.
	    if(aliasFilePathDir == null) {
	        aliasFilePathDir = systemService.getSystemConfig().getProjectPath();
	    }
	    // The handler resolves the element path through the alias files under the directory, using
	    // only the read-access aliases.
	    StrategyHandler strategyHandler = new StrategyHandler(this, elementPath, aliasFilePathDir, AliasPropertyLoader.Access.READ);
	    
	    Path filePath = strategyHandler.getPath();
	    logger.debug("The path is '{}'", filePath);
	    // A null path means no alias matched the element path.
	    if(filePath != null) {
    	    // The scheme comes from the resolved URI; if the URI has no scheme, getSchemeType
    	    // returns FILE.
    	    SchemeType scheme = SchemeType.getSchemeType(strategyHandler.getUri().getScheme());
            logger.debug("URI scheme is '{}'", scheme);
    	    if(scheme.equals(SchemeType.FILE)) {
                // Gives null when the file does not exist, so the source is only set on a
                // collection that was read.
                ValueBundleCollection valueBundleCollection = getValueBundleCollectionIntern(filePath);
                
                SourceType source = strategyHandler.getSource();
                // The source reported by the strategy is copied onto the collection only when both
                // exist.
                if(valueBundleCollection != null && source != null) {
                    logger.debug("Set source '{}' to VBC", source);
                    valueBundleCollection.setSource(source);
                }
                return valueBundleCollection;

    	    }
    	    else if(scheme.isDatabase()) {
    	        // For database schemes the resolved path is passed on as the persistence
    	        // directory.
    	        return getVBCFromDatabase(scheme, elementPath, filePath);
    	    }
            
	    }
	    
        return null;
    }
	

	/**
	 * On success returns a new empty collection as a marker, not the saved data; returns null on
	 * failure or when no alias matches.
	 */
	@Override
	public ValueBundleCollection setValueBundleCollection(ElementPath elementPath,
	                                                      ValueBundleCollection valueBundleCollection,
	                                                      Path aliasFilePathDir) throws AliasHandlerException {
        if(aliasFilePathDir == null) {
            aliasFilePathDir = systemService.getSystemConfig().getProjectPath();
        }
        StrategyHandler strategyHandler = new StrategyHandler(this, elementPath, aliasFilePathDir, AliasPropertyLoader.Access.READ);
        
        Path filePath = strategyHandler.getPath();
        logger.debug("The path is '{}'", filePath);
        if(filePath != null) {
            SchemeType scheme = SchemeType.getSchemeType(strategyHandler.getUri().getScheme());
            logger.debug("URI scheme is '{}'", scheme);
            // Writing to a file only succeeds if the file already exists; see
            // setValueBundleCollectionToPath.
            if(scheme.equals(SchemeType.FILE)) {
                return setValueBundleCollectionToPath(filePath, valueBundleCollection);
            }
            else if(scheme.isDatabase()) {
                // The collection is saved under the element path in the persistence selected by
                // the scheme.
                return setVBCToDatabase(scheme, elementPath, filePath, valueBundleCollection);
            }
            
        }
        
        return null;	    
	}


    /**
     * For files, deletion overwrites the file with an empty collection; for databases, the
     * persistence deletes the entry. False when nothing matched.
     */
    @Override
    public boolean deleteValueBundleCollection(ElementPath elementPath, Path aliasFilePathDir) throws AliasHandlerException {
        if(aliasFilePathDir == null) {
            aliasFilePathDir = systemService.getSystemConfig().getProjectPath();
        }
        StrategyHandler strategyHandler = new StrategyHandler(this, elementPath, aliasFilePathDir, AliasPropertyLoader.Access.READ);
        
        Path filePath = strategyHandler.getPath();
        logger.debug("The path is '{}'", filePath);
        if(filePath != null) {
            SchemeType scheme = SchemeType.getSchemeType(strategyHandler.getUri().getScheme());
            logger.debug("URI scheme is '{}'", scheme);
            if(scheme.equals(SchemeType.FILE)) {
                return deleteValueBundleCollectionToPath(filePath);
            }
            else if(scheme.isDatabase()) {
                return deleteVBCAtDatabase(scheme, elementPath, filePath);
            }
            
        }
        
        return false;       
    }
    
	
    /**
     * Each loader reads its alias file again; a loader whose file cannot be read keeps null
     * properties and loads again on its next lookup.
     */
    @Override
    public void reset() throws AliasHandlerException {
        for (AliasPropertyLoader loader : loaders.values()) {
            loader.fileModified();
       }
    }
    
    /**
     * Skips alias resolution and reads the given file directly, marking the result as coming from
     * a file.
     */
    @Override
    public ValueBundleCollection getValueBundleCollectionFromPath(Path filePath) throws AliasHandlerException {
        ValueBundleCollection valueBundleCollection = getValueBundleCollectionIntern(filePath);
        if(valueBundleCollection != null) {
            valueBundleCollection.setSource(SourceType.file);
        }
        return valueBundleCollection;
    }
	
    /**
     * Returns null for a missing file. Otherwise the file type from FormatterType is upper-cased
     * and compared, ignoring case, with the XML and JSON extensions. Any other type throws, and
     * formatter or read failures are wrapped in AliasHandlerException.
     */
    private ValueBundleCollection getValueBundleCollectionIntern(Path filePath) throws AliasHandlerException {
        File file = filePath.toFile();
        if(file != null && file.exists()) {
            String fileType = FormatterType.getFileType(filePath).toUpperCase();
            logger.debug("file type is '{}'", fileType);
            
            if(fileType.equalsIgnoreCase(FormatterType.XML.getFileExtension()) ||
                  fileType.equalsIgnoreCase(FormatterType.JSON.getFileExtension()) ) {
                try {
                    FormatterType formatterType = FormatterType.getFormatterType(fileType);
                    // The whole file is read into a string before it is parsed.
                    String content = systemService.readString(filePath);
                    
                    return formatterService.getValueBundleCollection(formatterType, content);
                    
                } catch (FormatterServiceException ex) {
                    throw new AliasHandlerException("FormatterServiceException", ex);
                } catch (SystemServiceException ex) {
                    throw new AliasHandlerException("SystemServiceException", ex);
                }
            }
            else {
                throw new AliasHandlerException("file type '"+fileType+"'is not supported");
            }
        }
        
        return null;
    }
    
    
    /**
     * Only writes a file that already exists; a missing file gives null. The collection is
     * serialized in the format given by the file type, and only XML and JSON are accepted. It is
     * then written through the system service. A successful write returns a new empty collection
     * as a marker, and a failed write returns null.
     */
    public ValueBundleCollection setValueBundleCollectionToPath(Path filePath, ValueBundleCollection valueBundleCollection) {
        File file = filePath.toFile();
        if(file != null && file.exists()) {
            String fileType = FormatterType.getFileType(filePath).toUpperCase();
            logger.debug("file type is '{}'", fileType);
            
            if(fileType.equalsIgnoreCase(FormatterType.XML.getFileExtension()) ||
                  fileType.equalsIgnoreCase(FormatterType.JSON.getFileExtension()) ) {
                try {
                    FormatterType formatterType = FormatterType.getFormatterType(fileType);
                    String content = formatterService.getString(formatterType, valueBundleCollection, false);
                    // The write result decides the return: true gives the empty marker, false
                    // gives null.
                    boolean success = systemService.writeToProjectHome(content, filePath);
                    if(success) {
                        return new ValueBundleCollection();
                    }
                    return null;
                    
                } catch (FormatterServiceException ex) {
                    throw new AliasHandlerException("FormatterServiceException", ex);
                } catch (SystemServiceException ex) {
                    throw new AliasHandlerException("SystemServiceException", ex);
                }
            }
            // Reached only when the type is neither XML nor JSON; the XML and JSON branch always
            // returns or throws.
            throw new AliasHandlerException("file type '"+fileType+"'is not supported");
        }
        
        return null;
    }
    
    /**
     * The file is kept and its content replaced by an empty collection; false when the file does
     * not exist or the write fails.
     */
    public boolean deleteValueBundleCollectionToPath(Path filePath) {
        ValueBundleCollection valueBundleCollection = setValueBundleCollectionToPath(filePath, new ValueBundleCollection());
        if(valueBundleCollection != null) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Opens the store named by the element path's root and loads the collection; a store that does
     * not open gives null. The persistence is closed in finally whenever one was obtained. A
     * failure while closing is thrown from finally and replaces any exception already in flight.
     */
    private ValueBundleCollection getVBCFromDatabase(SchemeType scheme, ElementPath elementPath, Path directory) {
        ValueBundleCollection loadValueBundleCollection = null;
        VBCPersistence persistence = null;
        try {
            persistence = getPersistence(scheme, directory);
            if(persistence == null) {
                throw new AliasHandlerException("No persistence found for scheme '" + scheme +"' at directory '" + directory + "'!");
            }
        
            // The root name of the element path selects the store to open, so all paths under one
            // root share a store.
            String name = elementPath.getRootName().toString();
        
            if(persistence.open(name)) {
                loadValueBundleCollection = persistence.loadValueBundleCollection(elementPath);
            }
                    
        } catch (PersistenceServiceException ex) {
            throw new AliasHandlerException("PersistenceException", ex);
        }
        finally {
            try {
                if(persistence != null) {
                    persistence.close();
                }
            }
            catch (Exception ex) {
                throw new AliasHandlerException("Exception by closing persistence: " + scheme.toString(), ex);
            }
        }
        
        return loadValueBundleCollection;
        
    }
    
    /**
     * Saves through the persistence opened under the root name; returns a new empty collection as
     * the success marker, or null when the store does not open or the save reports false.
     */
    private ValueBundleCollection setVBCToDatabase(SchemeType scheme, ElementPath elementPath, Path directory, ValueBundleCollection valueBundleCollection) {
        boolean success = false;
        VBCPersistence persistence = null;
        try {
            persistence = getPersistence(scheme, directory);
            if(persistence == null) {
                throw new AliasHandlerException("No persistence found for scheme '" + scheme +"' at directory '" + directory + "'!");
            }
            String name = elementPath.getRootName().toString();
            if(persistence.open(name)) {
                success = persistence.saveValueBundleCollection(elementPath, valueBundleCollection);
            }

            persistence.close();
            
       } catch (PersistenceServiceException ex) {
            throw new AliasHandlerException("PersistenceException", ex);
        }
        finally {
            try {
                if(persistence != null) {
                    persistence.close();
                }
            }
            catch (Exception ex) {
                throw new AliasHandlerException("Exception by closing persistence: " + scheme.toString(), ex);
            }
        }
        
        // success stays false when open fails, so that case also returns null.
        if(success) {
            return new ValueBundleCollection();
        }
        
        return null;
        
    }
    
    /**
     * Returns the persistence's delete result, or false when the store does not open.
     */
    private boolean deleteVBCAtDatabase(SchemeType scheme, ElementPath elementPath, Path directory) {
        boolean success = false;
        VBCPersistence persistence = null;
        try {
            persistence = getPersistence(scheme, directory);
            if(persistence == null) {
                throw new AliasHandlerException("No persistence found for scheme '" + scheme +"' at directory '" + directory + "'!");
            }
            String name = elementPath.getRootName().toString();
            if(persistence.open(name)) {
                success = persistence.deleteValueBundleCollection(elementPath);
            }
            
        } catch (PersistenceServiceException ex) {
            throw new AliasHandlerException("PersistenceException", ex);
        }
        finally {
            try {
                if(persistence != null) {
                    persistence.close();
                }
            }
            catch (Exception ex) {
                throw new AliasHandlerException("Exception by closing persistence: " + scheme.toString(), ex);
            }
        }
        
        return success;
        
    }    
    
    /**
     * The scheme's persistence suffix is upper-cased into a PersistenceType, e.g. DB_HSQL gives
     * "hsql", then HSQL. Enum valueOf throws IllegalArgumentException if no constant has that
     * name. Only database schemes reach this method, so the suffix is never null.
     */
    private VBCPersistence getPersistence(SchemeType scheme, Path directory) throws PersistenceServiceException {
        String persistence = scheme.getPersistence();
        PersistenceType persistenceType = PersistenceType.valueOf(persistence.toUpperCase());
        return persistenceService.getPersistence(persistenceType, directory);
    }
	
	
}
