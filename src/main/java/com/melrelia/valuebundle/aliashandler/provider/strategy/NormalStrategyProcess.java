/*
 * Tries the lookups in a fixed order (alias file, then simple file, then database) and returns the
 * first non-null URI, or null when all three fail. Each strategy is built fresh on every call. The
 * source field records where the URI came from, so getSource must be read after getUri.
 */
package com.melrelia.valuebundle.aliashandler.provider.strategy;

import com.melrelia.common.utils.ElementPath;
import com.melrelia.common.utils.SourceType;
import com.melrelia.valuebundle.aliashandler.provider.AliasHandlerServiceImpl;
import com.melrelia.valuebundle.aliashandler.provider.AliasPropertyLoader;

import java.net.URI;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NormalStrategyProcess extends AStrategyProcess {
	private static final Logger logger = LoggerFactory.getLogger(NormalStrategyProcess.class);
	/**
	 * getUri sets this to alias or file; a database hit or a full miss leaves it as it was, which
	 * is null on a fresh instance.
	 */
	private SourceType source;
	public  NormalStrategyProcess(AliasHandlerServiceImpl service, ElementPath elementPath, Path aliasFileDirPath, AliasPropertyLoader.Access access) {
		super(service, elementPath, aliasFileDirPath, access);
	}
	public URI getUri() {
		Strategy strategy = new AliasFileStrategy(service, elementPath, aliasFileDirPath, access);
		URI uri = strategy.getUri();
		if (uri != null) {
			logger.debug("Found URI in alias file");
			source = SourceType.alias;
		} else {
			logger.warn("Found no URI in alias file");
			strategy = new SimpleFileStrategy(service, elementPath, aliasFileDirPath, access);
			uri = strategy.getUri();
			if (uri != null) {
				logger.debug("Found URI in simple file");
				source = SourceType.file;
			} else {
				logger.warn("Found no URI in simple file");
				strategy = new DatabaseStrategy(service, elementPath, aliasFileDirPath, access);
                uri = strategy.getUri();
                // Only the database outcome is logged here, and only when debug logging is on.
                if (logger.isDebugEnabled()) {
                    if (uri == null) {
                        logger.warn("Found no URI in database");
                    } else {                 	 
                        logger.debug("Found URI in database");
                    }
                } 
			}
		}
		return uri;
	}
	public SourceType getSource() {
		return source;
	}
}
