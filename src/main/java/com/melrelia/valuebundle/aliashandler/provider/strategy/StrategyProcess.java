/*
 * A chained lookup that yields a URI from whichever source answers.
 */
package com.melrelia.valuebundle.aliashandler.provider.strategy;

import java.net.URI;

public interface StrategyProcess {
	public URI getUri();
}
