/*
 * Finds the URI for an element path by reading an alias properties file. getUri works out the file
 * path from the configured file name and the alias directory, checks that the file exists relative
 * to the project path, then asks a loader for the URI with the given access mode. Loaders come
 * from the service's shared map keyed by file path, so a file's loader is built and registered
 * with the file watcher on first use and reused after that.
 */
package com.melrelia.valuebundle.aliashandler.provider.strategy;

import com.melrelia.common.filewatcher.api.FileWatcherServiceException;
import com.melrelia.common.utils.ElementPath;
import com.melrelia.valuebundle.aliashandler.api.AliasHandlerException;
import com.melrelia.valuebundle.aliashandler.provider.AliasHandlerServiceImpl;
import com.melrelia.valuebundle.aliashandler.provider.AliasPropertyLoader;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks the element path up in an alias properties file. Loaders are cached per resolved file path
 * in the service's map of loaders.
 */
public class AliasFileStrategy extends AStrategy{
		
    private static final Logger logger = LoggerFactory.getLogger(AliasFileStrategy.class);
    private static final String ALIAS_FILE_NAME_KEY = "alias-file-name";
    
	public AliasFileStrategy(AliasHandlerServiceImpl service, ElementPath elementPath, Path aliasFileDirPath, AliasPropertyLoader.Access access) {
		super(service, elementPath, aliasFileDirPath, access);
	}
	
	public URI getUri() {
        logger.debug("Try to find alias in alias file!");
        Path aliasFilePath = getAliasFilePath(aliasFileDirPath);
        // The path from getAliasFilePath may already be absolute, but it still goes through the
        // project-path conversion before the existence check.
        if (service.systemService.getAbsoluteToProjectPath(aliasFilePath).toFile().exists()) {
            logger.debug("Try to find alias for element path '{}' in alias file '{}'", elementPath, aliasFilePath);
            AliasPropertyLoader loader = getOrBuildLoader(aliasFilePath);
            // The loader decides the URI, and a null from it passes straight back to the caller.
            return loader.getAliasConfigURI(elementPath, access);
        } else {
            logger.warn("Found no alias file at path: " + aliasFilePath);            
        }
        // A null here makes the calling process try the next source.
        return null;
    }
	
	/**
	 * With a directory given, the file name is resolved inside it only when that directory exists.
	 * Otherwise the bare file name is returned as is and, like the loader reads it, checked
	 * relative to the project path.
	 */
	private Path getAliasFilePath(Path aliasFilePathDir) {
        Path aliasFilePath = getDefaultPropertiesFileName();
        if (aliasFilePathDir != null) {
            Path absoluteFilePathDir = service.systemService.getAbsoluteToRootPath(aliasFilePathDir);
            if (absoluteFilePathDir != null) {
                File file = absoluteFilePathDir.toFile();
                if (file.exists() && file.isDirectory()) {
                    aliasFilePath = absoluteFilePathDir.resolve(aliasFilePath);
                }
            }
        } else {
            aliasFilePath = service.systemService.getAbsoluteToProjectPath(aliasFilePath);
        }
        return aliasFilePath;
    }
	
	private Path getDefaultPropertiesFileName() {
        // A non-empty alias-file-name in the system config takes precedence; a null or empty value
        // falls back to the file name from the service's own config.
        String aliasFileName = service.systemService.getSystemConfig().getString(ALIAS_FILE_NAME_KEY);
        if (aliasFileName == null || aliasFileName.isEmpty()) {
            aliasFileName = service.config.aliasFile();
        }
        return Paths.get(aliasFileName);
    }
	
	private AliasPropertyLoader getOrBuildLoader(Path aliasFilePath) {
        // The cache key is the path exactly as resolved above, so two different path forms of the
        // same file get separate loaders.
        AliasPropertyLoader loader = service.loaders.get(aliasFilePath);
        if (loader == null) {                    
            loader = new AliasPropertyLoader(service, aliasFilePath);
            try {
                service.fileWatcherService.addFileListener(loader);
            } catch (FileWatcherServiceException ex) {
                // If registration fails, the loader is not stored, so the next call builds and
                // registers a new one.
                throw new AliasHandlerException("SystemServiceException", ex);
            }
            service.loaders.put(aliasFilePath, loader);
        }
        return loader;
    }

}
