/*
 * Abstract base for the lookups that turn an element path into a URI. It stores the service,
 * element path, alias directory and access mode that subclasses read, and leaves getUri to each
 * subclass, which returns null when its source has nothing.
 */
package com.melrelia.valuebundle.aliashandler.provider.strategy;

import com.melrelia.common.utils.ElementPath;
import com.melrelia.valuebundle.aliashandler.provider.AliasHandlerServiceImpl;
import com.melrelia.valuebundle.aliashandler.provider.AliasPropertyLoader;

import java.net.URI;
import java.nio.file.Path;

public abstract class AStrategy implements Strategy {
	protected AliasHandlerServiceImpl service;
    protected ElementPath elementPath;
    protected AliasPropertyLoader.Access access;
    protected Path aliasFileDirPath;
    public AStrategy(AliasHandlerServiceImpl service, ElementPath elementPath, Path aliasFileDirPath,
            AliasPropertyLoader.Access access) {
        this.service = service;
		this.elementPath = elementPath;
        this.aliasFileDirPath = aliasFileDirPath;
        this.access = access;
    }
    
    public abstract URI getUri();

}
