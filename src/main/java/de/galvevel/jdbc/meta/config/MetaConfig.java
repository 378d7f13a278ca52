/*
 * Holds a parsed meta specification: an API version, a base URL and named sections of string
 * key/value pairs, with lookups over them. loadFromClasspath finds a classpath resource and hands
 * it to MetaSpecParser, which picks the format from the resource name; parse and parseIni read an
 * INI stream directly. The INI reader builds sections line by line and joins indented continuation
 * lines into the previous value. It then requires version and base_url in the fbk_api section
 * before building the instance.
 */
package de.galvevel.jdbc.meta.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parsed meta specification (YAML, JSON, or INI).
 */
public class MetaConfig {

	private static final String DEFAULT_RESOURCE = "de/galvevel/jdbc/meta/meta-spec.json";

	private final String apiVersion;
	private final String baseUrl;
	/**
	 * Section name to key/value map; the constructor stores the caller's map as given, without
	 * copying it.
	 */
	private final Map<String, Map<String, String>> sections;

	public MetaConfig(String apiVersion, String baseUrl, Map<String, Map<String, String>> sections) {
		this.apiVersion = apiVersion;
		this.baseUrl = baseUrl;
		this.sections = sections;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Returns null both when the section is absent and when the key is absent from it.
	 */
	public String getSectionValue(String section, String key) {
		Map<String, String> sectionValues = sections.get(section);
		if (sectionValues == null) {
			return null;
		}
		return sectionValues.get(key);
	}

	public String getGraphBaseUrl() {
		// Drops one trailing slash so the join adds exactly one, e.g. base "api/" and version "v2"
		// give "api/v2", as does base "api".
		String normalized = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
		return normalized + "/" + apiVersion;
	}

	public static MetaConfig loadFromClasspath(String resourcePath) throws IOException {
		// A null or empty argument falls back to the bundled JSON resource; the "classpath:"
		// prefix is stripped because the class loader expects a bare resource name.
		String path = resourcePath != null && !resourcePath.isEmpty() ? resourcePath : DEFAULT_RESOURCE;
		if (path.startsWith("classpath:")) {
			path = path.substring("classpath:".length());
		}
		try (InputStream in = MetaConfig.class.getClassLoader().getResourceAsStream(path)) {
			if (in == null) {
				throw new IOException("Meta config resource not found: " + path);
			}
			// The resource path doubles as the name MetaSpecParser uses to choose JSON, YAML or
			// INI.
			return de.galvevel.jdbc.meta.config.MetaSpecParser.parse(in, path);
		}
	}

	public static de.galvevel.jdbc.meta.config.MetaConfig parse(java.io.InputStream inputStream) throws java.io.IOException {
		return de.galvevel.jdbc.meta.config.MetaConfig.parseIni(inputStream);
	}

	/**
	 * Reads UTF-8 lines. Blank lines and lines starting with # or ; are skipped, [name] opens a
	 * section, key=value starts an entry, and an indented line extends the current value. Each
	 * entry is stored only when it is flushed, which happens at the next entry, the next section
	 * header or the end of input.
	 */
	public static de.galvevel.jdbc.meta.config.MetaConfig parseIni(InputStream inputStream) throws java.io.IOException {
		Map<String, Map<String, String>> sections = new LinkedHashMap<>();
		String currentSection = null;
		String currentKey = null;
		StringBuilder currentValue = new StringBuilder();

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith(";")) {
					continue;
				}
				if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
					flushEntry(sections, currentSection, currentKey, currentValue);
					currentSection = trimmed.substring(1, trimmed.length() - 1).trim();
					// putIfAbsent keeps earlier keys when a section header repeats; a later
					// duplicate key overwrites the earlier value.
					sections.putIfAbsent(currentSection, new LinkedHashMap<>());
					currentKey = null;
					currentValue.setLength(0);
					continue;
				}

				// Lines before the first section header are ignored.
				if (currentSection == null) {
					continue;
				}

				// Checked against the raw line, because trimming would remove the leading
				// whitespace that marks a continuation; e.g. "a = x" followed by "  y" stores a =
				// "x y".
				if (isContinuationLine(line, currentKey)) {
					currentValue.append(' ').append(trimmed);
					continue;
				}

				flushEntry(sections, currentSection, currentKey, currentValue);
				int separator = line.indexOf('=');
				// A non-indented line without "=" is dropped, but currentKey is left unchanged, so
				// a following indented line still extends the previous entry.
				if (separator < 0) {
					continue;
				}
				currentKey = line.substring(0, separator).trim();
				currentValue.setLength(0);
				currentValue.append(line.substring(separator + 1).trim());
			}
			// Flushes the last pending entry, which no later line would otherwise store.
			flushEntry(sections, currentSection, currentKey, currentValue);
		}

		// A missing fbk_api section is treated as empty, so it surfaces as the missing-version
		// error.
		Map<String, String> apiSection = sections.getOrDefault("fbk_api", Collections.emptyMap());
		String version = apiSection.get("version");
		String baseUrl = apiSection.get("base_url");
		if (version == null || version.isEmpty()) {
			throw new java.io.IOException("Missing fbk_api.version in meta.ini");
		}
		if (baseUrl == null || baseUrl.isEmpty()) {
			throw new java.io.IOException("Missing fbk_api.base_url in meta.ini");
		}

		return new de.galvevel.jdbc.meta.config.MetaConfig(version, baseUrl, sections);
	}

	private static boolean isContinuationLine(String line, String currentKey) {
		if (currentKey == null) {
			return false;
		}
		return !line.isEmpty() && Character.isWhitespace(line.charAt(0));
	}

	private static void flushEntry(Map<String, Map<String, String>> sections, String section, String key, StringBuilder value) {
		if (section == null || key == null) {
			return;
		}
		// Whitespace runs inside the value are collapsed to single spaces before it is stored.
		sections.computeIfAbsent(section, ignored -> new HashMap<>()).put(key, normalizeValue(value.toString()));
	}

	private static String normalizeValue(String value) {
		return value.replaceAll("\\s+", " ").trim();
	}
}
