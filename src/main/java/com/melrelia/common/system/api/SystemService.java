package com.melrelia.common.system.api;

import java.io.InputStream;
import java.nio.file.Path;

import org.osgi.annotation.versioning.ProviderType;

/**
 * Reads and writes the files of the installation and tells where its folders are.
 */
@ProviderType
public interface SystemService {

	/**
	 * The folders it holds are absolute and normalized. Every configuration property is also kept,
	 * converted to text.
	 */
	SystemConfig getSystemConfig();

	/**
	 * Reads a whole UTF-8 text file; a relative path is taken from the project folder.
	 */
	String readString(Path path) throws SystemServiceException;

	/**
	 * Opens a file for reading; a relative path is taken from the project folder.
	 */
	InputStream readStream(Path path) throws SystemServiceException;

	/**
	 * Writes the content as UTF-8; a relative path is taken from the project folder.
	 *
	 * @return true once written
	 */
	boolean writeToProjectHome(String content, Path path) throws SystemServiceException;

	/**
	 * @return the path resolved against the project folder; an absolute path stays as it is
	 */
	Path getAbsoluteToProjectPath(Path path);

	/**
	 * @return the path resolved against the root folder; an absolute path stays as it is
	 */
	Path getAbsoluteToRootPath(Path path);
}
