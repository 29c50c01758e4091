/*
 * Keeps one alias property file and turns an element path into the URI its alias names. As a
 * FileListener it reloads the properties when the file is created or modified, and clears them
 * when it is deleted. A lookup loads the file if the properties are missing or empty. It then
 * filters them by access with PropertiesSubsetFilter, and looks up the element path's string form.
 * The file path is made absolute against the project path through the owning service's system
 * service.
 */
package com.melrelia.valuebundle.aliashandler.provider;

import com.melrelia.common.filewatcher.api.FileListener;
import com.melrelia.common.system.api.SystemServiceException;
import com.melrelia.common.utils.ElementPath;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the alias handler configuration file which contains the alias of value bundle collections
 * 
 */
public class AliasPropertyLoader implements FileListener {

    /**
     * The lower-case names "read" and "write" are the key parts that PropertiesSubsetFilter looks
     * for.
     */
    public static enum Access { READ, WRITE };
    
    private final static Logger logger = LoggerFactory.getLogger(AliasPropertyLoader.class);
    
	/**
	 * Source of the system service used to resolve and read the alias file.
	 */
	private AliasHandlerServiceImpl service;
	private Properties properties;
	private Path aliasFilePath;
	/**
	 * View filtered for the latest lookup's access; it is rebuilt on each lookup and cleared when
	 * the file is deleted.
	 */
	private Properties filteredProps;

	/**
	 * The stored path is the one made absolute against the project path.
	 */
	public AliasPropertyLoader(AliasHandlerServiceImpl service, Path aliasFilePath) {
		this.service = service;
		this.aliasFilePath = aliasFilePath;
		this.aliasFilePath = service.systemService.getAbsoluteToProjectPath(aliasFilePath);
	}

	/**
	 * A failed load sets properties to null, which the next lookup treats as not loaded.
	 */
	@Override
	public void fileCreated() {
		logger.info("alias property file was created: " + this.aliasFilePath);
		this.properties = loadAliasProjectProperties();

	}

	@Override
	public void fileModified() {
		logger.info("alias property file was modified: " + this.aliasFilePath);
		this.properties = loadAliasProjectProperties();
	}

	/**
	 * Clearing in place leaves the properties empty, so the next lookup tries to load the file
	 * again.
	 */
	@Override
	public void fileDeleted() {
		logger.info("alias property file was deleted: " + this.aliasFilePath);
		if (this.properties != null) {
			this.properties.clear();
		}
		
		if(this.filteredProps != null) {
            this.filteredProps.clear();
        }
	}

	public Path getFilePath() {
		return aliasFilePath;
	}

	public URI getAliasConfigURI(ElementPath elementPath, Access access) {

		// The properties are loaded on the first lookup and again by the file events; the
		// filtered map is built from them for the access of each lookup.
		if (this.properties == null || this.properties.isEmpty()) {
			properties = loadAliasProjectProperties();
			// A failed load finds no alias now and is tried again on the next lookup.
			if (properties == null) {
				return null;
			}
		}
		// Filtering runs on every lookup, so an alias for one access never leaks into a lookup for
		// the other.
		filteredProps = filterAccessProperties(properties, access);

		// The key must equal the element path's string form after the access part has been removed
		// from it.
		String uriString = filteredProps.getProperty(elementPath.toString());

		if (uriString != null && !uriString.isEmpty()) {
			logger.debug("alias '{}' found for element path '{}'", uriString, elementPath);
			try {
				// Surrounding whitespace in the value is trimmed before parsing; an unparsable
				// value is logged and gives null.
				return new URI(uriString.trim());
			} catch (URISyntaxException ex) {
				logger.error("alias '{}' is not a valid URI", uriString, ex);
				return null;
			}
		}

		return null;
	}
	
	
	/**
	 * Passes the access name in lower case as the prefix, e.g. READ gives "read".
	 */
	private Properties filterAccessProperties(Properties properties, Access access) {
	    
	    PropertiesSubsetFilter.Builder builder = new PropertiesSubsetFilter.Builder(properties);
        
        if(access.equals(Access.WRITE)) {
            builder = builder.getSubset(Access.WRITE.name().toLowerCase());
        }
        else if(access.equals(Access.READ)) {
            builder = builder.getSubset(Access.READ.name().toLowerCase());
        }
        
        return builder.getProperties();	    
	}

	/**
	 * Returns null if the file cannot be opened or parsed, so callers can tell a failed load from
	 * an empty file. The reader uses the platform default charset, and the stream is closed in
	 * finally.
	 */
	private Properties loadAliasProjectProperties() {

		Properties aliasConfiguration = new Properties();

		InputStream in = null;
		try {
			in = service.systemService.readStream(aliasFilePath);
		} catch (SystemServiceException ex) {
			logger.error("SystemServiceException", ex);
			return null;
		}

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			aliasConfiguration.load(br);

		} catch (IOException ex) {
			logger.error("IOException", ex);
			return null;
		} finally {
			try {
				in.close();
			} catch (NullPointerException ex) {
				logger.error("NullPointerException by close input stream");
			} 
			catch (IOException ex) {
				logger.error("IOException by close input stream");
			} 
		}

		return aliasConfiguration;
	}
	


	    
}
