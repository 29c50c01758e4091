package com.melrelia.common.system.api;

import java.nio.file.Path;
import java.util.Map;

/**
 * The system settings: the absolute projects root and project folders, and any other setting by
 * its key.
 */
public class SystemConfig {

	private final Path projectsRootPath;
	private final Path projectPath;
	/**
	 * Held as given, not copied, so later changes to the caller's map show here.
	 */
	private final Map<String, String> settings;

	public SystemConfig(Path projectsRootPath, Path projectPath, Map<String, String> settings) {
		this.projectsRootPath = projectsRootPath;
		this.projectPath = projectPath;
		this.settings = settings;
	}

	public Path getProjectsRootPath() {
		return projectsRootPath;
	}

	public Path getProjectPath() {
		return projectPath;
	}

	/**
	 * @return the setting, or null if it is not set
	 */
	public String getString(String key) {
		return settings.get(key);
	}

	public String getString(String key, String defaultValue) {
		// The default applies only when the key is absent.
		return settings.getOrDefault(key, defaultValue);
	}
}
