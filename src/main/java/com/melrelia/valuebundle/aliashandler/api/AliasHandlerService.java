package com.melrelia.valuebundle.aliashandler.api;

import com.melrelia.common.utils.ElementPath;
import com.melrelia.valuebundle.core.ValueBundleCollection;

import java.nio.file.Path;

import org.osgi.annotation.versioning.ProviderType;

/**
 * Service interface to resolve an alias path to a value bundle collection
 */
@ProviderType
public interface AliasHandlerService {

    /**
     * Reset and reload all alias filename files
     * 
     */
    void reset() throws AliasHandlerException;
    
    /**
     * Gets the value bundle collection of the alias resolver service
     * 
     * @param elementPath the element path of the value bundle collection
     * @param aliasFilePathDir the path to the alias property file directory
     * @return the value bundle collection
     * @throws AliasHandlerException if occurs
     */
    ValueBundleCollection getValueBundleCollection(ElementPath elementPath, Path aliasFilePathDir) throws AliasHandlerException;

    
    /**
     * Gets the value bundle collection from the path
     * 
     * @param filePath the path to the value bundle collection
     * @return the value bundle collection
     * @throws AliasHandlerException if occurs
     */
    ValueBundleCollection getValueBundleCollectionFromPath(Path filePath) throws AliasHandlerException;
    
    /**
     * Sets the value bundle collection of the alias resolver service
     * 
     * @param elementPath the element path of the value bundle collection
     * @param valueBundleCollection the value bundle collection to save
     * @param aliasFilePathDir the path to the alias property file directory
     * @return the saved value bundle collection
     * @throws AliasHandlerException if occurs
     */
    ValueBundleCollection setValueBundleCollection(ElementPath elementPath, ValueBundleCollection valueBundleCollection, Path aliasFilePathDir) throws AliasHandlerException;
    
    /**
     * Deletes the value bundle collection of the alias resolver service
     * 
     * @param elementPath the element path of the value bundle collection
     * @param aliasFilePathDir the path to the alias property file directory
     * @return the delete flag. True = successfully deleted.
     * @throws AliasHandlerException if occurs
     */
    boolean deleteValueBundleCollection(ElementPath elementPath, Path aliasFilePathDir) throws AliasHandlerException;
    
    
}
