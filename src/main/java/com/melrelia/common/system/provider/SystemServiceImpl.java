/*
 * Builds three absolute folders from the component configuration at activation and resolves file
 * access against them. The root comes from the working folder, the projects root from the root,
 * and the project folder from the projects root. readString, readStream and writeToProjectHome all
 * resolve their path through getAbsoluteToProjectPath. activate must run before any other method,
 * since only it sets the paths and the config.
 */
package com.melrelia.common.system.provider;

import com.melrelia.common.system.api.SystemConfig;
import com.melrelia.common.system.api.SystemService;
import com.melrelia.common.system.api.SystemServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * System service configured by the PID "com.melrelia.common.system": "rootpath" (relative to the
 * working folder), "projectsrootpath" (relative to the root) and "projectpath" (relative to the
 * projects root); every setting is also readable through {@link SystemConfig#getString(String)}.
 */
@Component(name = "com.melrelia.common.system")
public class SystemServiceImpl implements SystemService {

	private static final Logger LOGGER = LoggerFactory.getLogger(SystemServiceImpl.class);

	private Path rootPath;
	private SystemConfig systemConfig;

	@Activate
	public void activate(Map<String, Object> properties) {
		Map<String, String> settings = new HashMap<>();
		// String.valueOf turns every property value, including non-string ones, into text, so
		// SystemConfig holds only strings.
		properties.forEach((key, value) -> settings.put(key, String.valueOf(value)));
		// A missing key defaults to the empty path, which resolves to the folder it is resolved
		// against, so with no settings all three folders are the working folder. Example: in
		// working folder /w, rootpath data, projectsrootpath projects and projectpath p1 give
		// /w/data/projects/p1.
		rootPath = Paths.get(settings.getOrDefault("rootpath", "")).toAbsolutePath().normalize();
		Path projectsRootPath = rootPath.resolve(settings.getOrDefault("projectsrootpath", "")).normalize();
		Path projectPath = projectsRootPath.resolve(settings.getOrDefault("projectpath", "")).normalize();
		systemConfig = new SystemConfig(projectsRootPath, projectPath, settings);
		LOGGER.info("System root '{}', project '{}'", rootPath, projectPath);
	}

	@Override
	public SystemConfig getSystemConfig() {
		return systemConfig;
	}

	@Override
	public String readString(Path path) throws SystemServiceException {
		try {
			return new String(Files.readAllBytes(getAbsoluteToProjectPath(path)), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			throw new SystemServiceException("Cannot read '" + path + "'", ex);
		}
	}

	@Override
	public InputStream readStream(Path path) throws SystemServiceException {
		try {
			return Files.newInputStream(getAbsoluteToProjectPath(path));
		} catch (IOException ex) {
			throw new SystemServiceException("Cannot read '" + path + "'", ex);
		}
	}

	@Override
	public boolean writeToProjectHome(String content, Path path) throws SystemServiceException {
		try {
			// Files.write with no options creates the file or truncates an existing one; a missing
			// parent folder makes it throw, which ends in the exception below.
			Files.write(getAbsoluteToProjectPath(path), content.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException ex) {
			throw new SystemServiceException("Cannot write '" + path + "'", ex);
		}
	}

	@Override
	public Path getAbsoluteToProjectPath(Path path) {
		// resolve returns an absolute argument unchanged and appends a relative one; this result
		// is not normalized, so ".." parts stay in it.
		return systemConfig.getProjectPath().resolve(path);
	}

	@Override
	public Path getAbsoluteToRootPath(Path path) {
		return rootPath.resolve(path);
	}
}
