/*
 * Resolves where a meta spec comes from and turns it into a MetaConfig, reporting failures as
 * SQLException. The Properties overload reads "spec", then "config", matching names without regard
 * to case, and otherwise uses the bundled JSON default. A "classpath:" value is loaded through the
 * class loader and any other value is opened as a file path. Either stream goes to MetaSpecParser
 * with a name whose extension selects the format.
 */
package de.galvevel.jdbc.meta.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Loads metadata specifications from connection properties with multi-format support.
 */
public final class MetaSpecLoader {

	public static final String DEFAULT_SPEC = "classpath:de/galvevel/jdbc/meta/meta-spec.json";

	private MetaSpecLoader() {
	}

	public static MetaConfig load(Properties info) throws SQLException {
		String specPath = resolveSpecPath(info);
		return load(specPath);
	}

	public static MetaConfig load(String specPath) throws SQLException {
		if (specPath == null || specPath.trim().isEmpty()) {
			specPath = DEFAULT_SPEC;
		}
		String trimmed = specPath.trim();
		try {
			if (trimmed.startsWith("classpath:")) {
				String resource = trimmed.substring("classpath:".length());
				// One leading slash is dropped because class-loader resource names are relative to
				// the root and take no leading slash.
				if (resource.startsWith("/")) {
					resource = resource.substring(1);
				}
				try (InputStream in = MetaSpecLoader.class.getClassLoader().getResourceAsStream(resource)) {
					if (in == null) {
						throw new SQLException("Meta spec classpath resource not found: " + trimmed);
					}
					return de.galvevel.jdbc.meta.config.MetaSpecParser.parse(in, resource);
				}
			}

			Path path = Paths.get(trimmed);
			if (!Files.exists(path)) {
				throw new SQLException("Meta spec file not found: " + path);
			}
			try (InputStream in = Files.newInputStream(path)) {
				// Only the file name is passed, which is enough for the extension check.
				return de.galvevel.jdbc.meta.config.MetaSpecParser.parse(in, path.getFileName().toString());
			}
		} catch (SQLException e) {
			throw e;
		} catch (IOException e) {
			throw new SQLException("Cannot read meta spec: " + e.getMessage(), e);
		}
	}

	private static String resolveSpecPath(Properties info) {
		if (info == null) {
			return DEFAULT_SPEC;
		}
		String spec = getProperty(info, "spec");
		if (spec != null && !spec.trim().isEmpty()) {
			return spec.trim();
		}
		spec = getProperty(info, "config");
		if (spec != null && !spec.trim().isEmpty()) {
			return spec.trim();
		}
		return DEFAULT_SPEC;
	}

	/**
	 * Tries an exact lookup first, which includes defaults, then the first case-insensitive match
	 * among the names, e.g. "SPEC" for "spec". When several case variants exist, the one chosen
	 * depends on set iteration order.
	 */
	private static String getProperty(Properties properties, String name) {
		String value = properties.getProperty(name);
		if (value != null) {
			return value;
		}
		for (String key : properties.stringPropertyNames()) {
			if (key.equalsIgnoreCase(name)) {
				return properties.getProperty(key);
			}
		}
		return null;
	}
}
