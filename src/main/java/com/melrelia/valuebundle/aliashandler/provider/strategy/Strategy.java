/*
 * A single lookup that yields a URI, or null when it finds none.
 */
package com.melrelia.valuebundle.aliashandler.provider.strategy;

import java.net.URI;

public interface Strategy {
	public URI getUri();
}
