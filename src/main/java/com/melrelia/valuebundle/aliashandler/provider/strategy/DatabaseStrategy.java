/*
 * Checks whether a database for the element path's root exists under the alias directory and, if
 * it does, builds a URI whose scheme is the configured default database type. Returns null when no
 * database file or directory is found.
 */
package com.melrelia.valuebundle.aliashandler.provider.strategy;

import com.melrelia.common.system.api.SystemConfig;
import com.melrelia.common.utils.ElementPath;
import com.melrelia.valuebundle.aliashandler.provider.AliasHandlerServiceImpl;
import com.melrelia.valuebundle.aliashandler.provider.AliasPropertyLoader;

import java.net.URI;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseStrategy  extends AStrategy {
	 private static final Logger logger = LoggerFactory.getLogger(DatabaseStrategy.class);

	public DatabaseStrategy(AliasHandlerServiceImpl service, ElementPath elementPath, Path aliasFileDirPath,
			AliasPropertyLoader.Access access) {
		super(service, elementPath, aliasFileDirPath, access);
	}

	  public URI getUri() {
	        logger.debug("Try to find alias in database!");
	        SystemConfig systemConfig = this.service.systemService.getSystemConfig();
	        // The scheme defaults to dbvbc when the config key is not set.
	        String defaultDatabaseType = systemConfig.getString("configservice.dafaultdatabasetype", "dbvbc");
	        // Resolved against the projects root, like the database directory the store opens;
	        // aliasFileDirPath must not be null here.
	        Path databaseFilePath = systemConfig.getProjectsRootPath().resolve(aliasFileDirPath).resolve(elementPath.getRootName().toString());
	        if (databaseFilePath.toFile().exists()) {
	            return URI.create(defaultDatabaseType + "://" + this.aliasFileDirPath.toString().replace("\\", "/") + "/"
	                + elementPath.getRootName().toString());
	        }
	        logger.warn("Found no database file at path: " + databaseFilePath);
	        return null;
	    }
}
