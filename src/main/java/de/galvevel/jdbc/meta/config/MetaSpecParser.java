/*
 * Parses a meta spec stream into a MetaConfig, choosing the format from the extension of the given
 * name. JSON, which is also the fallback for unknown or missing extensions, and YAML are read into
 * a generic map and flattened by fromMap; INI goes to MetaConfig.parseIni. fromMap takes the
 * version and base URL from an "api" map and falls back to the fbk_api section. It turns every
 * other map-valued top-level key into a section of string values.
 */
package de.galvevel.jdbc.meta.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Parses metadata specifications in JSON, YAML, or INI form.
 */
public final class MetaSpecParser {

	/**
	 * ObjectMapper can be shared for reading once configured, so one instance serves all calls.
	 */
	private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

	private MetaSpecParser() {
	}

	public static de.galvevel.jdbc.meta.config.MetaConfig parse(InputStream inputStream, String name) throws IOException {
		if (name == null) {
			name = "";
		}
		// The extension check ignores case, so "Spec.YML" takes the YAML path.
		String lower = name.toLowerCase();
		if (lower.endsWith(".yaml") || lower.endsWith(".yml")) {
			return parseYaml(inputStream);
		}
		if (lower.endsWith(".json")) {
			return parseJson(inputStream);
		}
		if (lower.endsWith(".ini")) {
			return MetaConfig.parseIni(inputStream);
		}
		return parseJson(inputStream);
	}

	private static de.galvevel.jdbc.meta.config.MetaConfig parseJson(InputStream inputStream) throws IOException {
		Map<String, Object> map = JSON_MAPPER.readValue(inputStream, Map.class);
		return fromMap(map);
	}

	private static de.galvevel.jdbc.meta.config.MetaConfig parseYaml(InputStream inputStream) throws IOException {
		// SafeConstructor builds only standard types such as maps, lists and scalars, not classes
		// named by YAML tags.
		Yaml yaml = new Yaml(new SafeConstructor(new LoaderOptions()));
		Object loaded = yaml.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
		// An empty document loads as null and also fails this check.
		if (!(loaded instanceof Map<?, ?>)) {
			throw new IOException("Invalid YAML spec: root must be a map");
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) loaded;
		return fromMap(map);
	}

	@SuppressWarnings("unchecked")
	static de.galvevel.jdbc.meta.config.MetaConfig fromMap(Map<String, Object> map) throws IOException {
		Map<String, Map<String, String>> sections = new LinkedHashMap<>();
		String version = null;
		String baseUrl = null;

		Object apiObj = map.get("api");
		// From "api", baseUrl wins over base_url. These values are read before the loop, so the
		// fbk_api fallback fills only what is still null; an empty value here blocks the fallback
		// and ends in the missing-value error.
		if (apiObj instanceof Map) {
			Map<String, Object> api = (Map<String, Object>) apiObj;
			version = stringValue(api.get("version"));
			baseUrl = firstNonEmpty(stringValue(api.get("baseUrl")), stringValue(api.get("base_url")));
		}

		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			if ("api".equals(key)) {
				continue;
			}
			// Top-level scalars and lists are skipped; nested maps inside a section are turned
			// into text with String.valueOf.
			if (!(entry.getValue() instanceof Map)) {
				continue;
			}
			Map<String, Object> sectionMap = (Map<String, Object>) entry.getValue();
			Map<String, String> normalized = new LinkedHashMap<>();
			for (Map.Entry<String, Object> sectionEntry : sectionMap.entrySet()) {
				String value = stringifyValue(sectionEntry.getValue());
				// Null values are left out, so a key with no value reads as absent through
				// getSectionValue.
				if (value != null) {
					normalized.put(sectionEntry.getKey(), value);
				}
			}
			sections.put(key, normalized);

			if ("fbk_api".equals(key)) {
				if (version == null) {
					version = normalized.get("version");
				}
				if (baseUrl == null) {
					// In fbk_api the order is reversed: base_url wins over baseUrl.
					baseUrl = firstNonEmpty(normalized.get("base_url"), normalized.get("baseUrl"));
				}
			}
		}

		if (version == null || version.isEmpty()) {
			throw new IOException("Missing api.version in meta spec");
		}
		if (baseUrl == null || baseUrl.isEmpty()) {
			throw new IOException("Missing api.baseUrl in meta spec");
		}

		return new de.galvevel.jdbc.meta.config.MetaConfig(version, baseUrl, sections);
	}

	private static String stringifyValue(Object value) {
		if (value == null) {
			return null;
		}
		// List items are trimmed, blank ones are dropped, and the rest are joined with commas,
		// e.g. [" a", "", "b"] gives "a,b"; a null item becomes the text "null".
		if (value instanceof List) {
			return ((List<?>) value).stream()
					.map(String::valueOf)
					.map(String::trim)
					.filter(s -> !s.isEmpty())
					.collect(Collectors.joining(","));
		}
		return String.valueOf(value).trim();
	}

	private static String stringValue(Object value) {
		return value == null ? null : String.valueOf(value).trim();
	}

	/**
	 * Returns the first argument that is neither null nor empty, or null if there is none.
	 */
	private static String firstNonEmpty(String... values) {
		for (String value : values) {
			if (value != null && !value.isEmpty()) {
				return value;
			}
		}
		return null;
	}
}
