/*
 * Abstract base for processes that chain several lookups into one URI result. It holds the same
 * four inputs as the strategy base, so a subclass can pass them unchanged to each strategy it
 * builds, and it leaves getUri to the subclass.
 */
package com.melrelia.valuebundle.aliashandler.provider.strategy;

import com.melrelia.common.utils.ElementPath;
import com.melrelia.valuebundle.aliashandler.provider.AliasHandlerServiceImpl;
import com.melrelia.valuebundle.aliashandler.provider.AliasPropertyLoader;

import java.net.URI;
import java.nio.file.Path;

public abstract class AStrategyProcess implements StrategyProcess{
	protected AliasHandlerServiceImpl service;
	protected ElementPath elementPath;
	protected AliasPropertyLoader.Access access;
	protected Path aliasFileDirPath;
	public AStrategyProcess(AliasHandlerServiceImpl service, ElementPath elementPath, Path aliasFileDirPath, AliasPropertyLoader.Access access) {
		this.service = service;
		this.elementPath = elementPath;
		this.aliasFileDirPath = aliasFileDirPath;
		this.access = access;
	}		   
    public abstract URI getUri();
}
