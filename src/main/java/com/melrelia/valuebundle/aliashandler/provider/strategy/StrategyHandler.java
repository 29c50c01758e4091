/*
 * Resolves an element path to the file path of its values. getPath runs the chained lookup, first
 * for the element path itself when its root carries a number and then for its template path if
 * that found nothing. It maps the resulting URI to a path by scheme: file URIs directly,
 * persistence schemes to a database directory, and anything else relative to the root or the alias
 * directory. The URI and source found stay in fields for getUri and getSource after getPath.
 */
package com.melrelia.valuebundle.aliashandler.provider.strategy;

import com.melrelia.common.system.api.SystemConfig;
import com.melrelia.common.utils.ElementPath;
import com.melrelia.common.utils.Pair;
import com.melrelia.common.utils.SourceType;
import com.melrelia.valuebundle.aliashandler.api.SchemeType;
import com.melrelia.valuebundle.aliashandler.provider.AliasHandlerServiceImpl;
import com.melrelia.valuebundle.aliashandler.provider.AliasPropertyLoader;

import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StrategyHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(StrategyHandler.class);
	
	/**
	 * Filled in the constructor with one instance of each strategy, keyed by class.
	 */
	private Map<Class<?>, Strategy> strategies = new HashMap<Class<?>, Strategy>();
	private AliasHandlerServiceImpl service;

	private ElementPath elementPath;
	private Path aliasFileDirPath;
	private AliasPropertyLoader.Access access; 
	private URI uri;
	private SourceType source;
	public StrategyHandler(AliasHandlerServiceImpl service, ElementPath elementPath, Path aliasFileDirPath,
			AliasPropertyLoader.Access access){
		this.service = service;
		this.elementPath = elementPath;
		this.aliasFileDirPath = aliasFileDirPath;
		this.access = access;		
		strategies.put(SimpleFileStrategy.class, new SimpleFileStrategy(service, elementPath, aliasFileDirPath, access));
		strategies.put(AliasFileStrategy.class, new AliasFileStrategy(service, elementPath, aliasFileDirPath, access));
		strategies.put(DatabaseStrategy.class, new DatabaseStrategy(service, elementPath, aliasFileDirPath, access));
	}
	
	public Path getPath() {
		Pair<URI,SourceType> pair = null;
		if ( elementPath.getRootName().hasNumber() ) {
			LOGGER.debug("Get file path for a multiple tree eleement path: " + elementPath);
			pair = getNormalStrategyProcess(elementPath);
			uri = pair.getKey();
			source = pair.getValue();
			// From here on the template path replaces the numbered one, even when the numbered
			// lookup succeeded.
			elementPath = elementPath.getTemplateElementPath();			
		} 
		// Runs for paths whose root has no number, or as a fallback when the numbered lookup found
		// nothing; a uri left from an earlier call also skips it.
		if (uri == null) {
			LOGGER.debug("Get file path for a simple tree element path: " + elementPath);
			pair = getNormalStrategyProcess(elementPath);
			uri = pair.getKey();
			source = pair.getValue();
		} 
		if (uri != null) {
			return getValueFilePath(aliasFileDirPath, uri);
		} else {
			LOGGER.warn("Couldn't get file path!");
			return null;
		}
	}
	
	private Pair<URI,SourceType> getNormalStrategyProcess(ElementPath elementPath) {
		NormalStrategyProcess strategyProcess = new NormalStrategyProcess(service, elementPath, aliasFileDirPath, access);
		return new Pair<URI, SourceType>(strategyProcess.getUri(),strategyProcess.getSource());
	}
	
	
	
	private Path getValueFilePath(Path aliasFilePathDir, URI aliasURI) {
		Path filePath = null;
		// A file scheme is converted straight back to a path by the default file system.
		if ((aliasURI.getScheme() != null) && (aliasURI.getScheme().equals(SchemeType.FILE.getScheme()))) {
			filePath = FileSystems.getDefault().provider().getPath(aliasURI);
		} else if ((aliasURI.getScheme() != null) && (SchemeType.isPersistence(aliasURI.getScheme()))) {
			SystemConfig systemConfig = this.service.systemService.getSystemConfig();
			String databaseDir = systemConfig.getString("configservice.databasedir", "database");
			String type = SchemeType.getSchemeType(aliasURI.getScheme()).name().toLowerCase();
			// The result is projects root, then alias directory, then database directory (default
			// database), then the scheme type name in lower case; the alias directory must not be
			// null.
			filePath = systemConfig.getProjectsRootPath().resolve(aliasFilePathDir).resolve(databaseDir).resolve(type);
		} else {
			String path = aliasURI.getPath();
			// A leading slash means the path is relative to the root path, so /data/a.json becomes
			// data/a.json under the root, while data/a.json is taken under the alias directory,
			// relative to the project.
			if (path.startsWith("/")) {
				filePath = this.service.systemService.getAbsoluteToRootPath(Paths.get(path.substring(1)));
			} else {
				filePath = this.service.systemService.getAbsoluteToProjectPath(aliasFilePathDir.resolve(path));
			}
		}
		LOGGER.debug("File path: " + filePath);
		return filePath;
	}

	public URI getUri() {
		return uri;
	}

	public SourceType getSource() {
		return source;
	}	

}
