package com.melrelia.common.filewatcher.api;

import java.nio.file.Path;

/**
 * Told when the file at {@link #getFilePath()} is created, changed or deleted.
 */
public interface FileListener {

	void fileCreated();

	void fileModified();

	void fileDeleted();

	/**
	 * The path this listener watches; the watcher registers and removes the listener under it.
	 */
	Path getFilePath();
}
