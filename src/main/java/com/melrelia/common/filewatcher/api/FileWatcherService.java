package com.melrelia.common.filewatcher.api;

import java.nio.file.Path;

import org.osgi.annotation.versioning.ProviderType;

/**
 * Watches files and tells their listeners of each change.
 */
@ProviderType
public interface FileWatcherService {

	/**
	 * Listeners are keyed by their file path, so each path has at most one listener.
	 */
	void addFileListener(FileListener listener) throws FileWatcherServiceException;

	/**
	 * Stops watching the file at that path.
	 */
	void removeFileListener(Path filePath) throws FileWatcherServiceException;
}
