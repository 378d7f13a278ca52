package de.galvevel.jdbc.rest.spec;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Reads a specification from a file or classpath resource.
 *
 * <ul>
 *   <li>{@code ./spec.yaml} — file on the filesystem</li>
 *   <li>{@code classpath:db/spec.yaml} — resource on the classpath</li>
 * </ul>
 * Names ending in {@code .yaml} or {@code .yml} are parsed as YAML, everything else as JSON.
 */
public class RestSpecLoader {

    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    private RestSpecLoader() {
    }

    /**
     * Loads the specification named by the connection property {@code spec}.
     *
     * @param pInfo connection properties
     *
     * @return parsed spec
     */
    public static RestSpec load(final Properties pInfo) throws SQLException {
        // A missing property yields null, which load(String) rejects with an SQLException.
        final String specPath = pInfo.getProperty("spec");
        return load(specPath);
    }

    /**
     * Loads the specification from a file path or classpath resource.
     *
     * @param pSpecPath file path (YAML/JSON) or {@code classpath:} resource
     *
     * @return parsed spec
     */
    public static RestSpec load(final String pSpecPath) throws SQLException {
        if ((pSpecPath == null) || pSpecPath.trim().isEmpty()) {
            throw new SQLException("No spec path provided (connection property \"spec\")");
        }
        final String trimmed = pSpecPath.trim();

        try {
            if (trimmed.startsWith("classpath:")) {
                String resource = trimmed.substring("classpath:".length());
                // ClassLoader resource names carry no leading slash, so "classpath:/db/spec.yaml"
                // and "classpath:db/spec.yaml" resolve to the same resource.
                if (resource.startsWith("/")) {
                    resource = resource.substring(1);
                }
                final InputStream stream = RestSpecLoader.class.getClassLoader().getResourceAsStream(resource);
                if (stream == null) {
                    throw new SQLException("Spec classpath resource not found: " + trimmed);
                }
                // try-with-resources closes the stream after parsing, including when parsing
                // throws.
                try (InputStream in = stream) {
                    // The resource name is passed so the extension check sees the real file name.
                    return parse(in, resource);
                }
            } else {
                final Path path = Paths.get(trimmed);
                if (!Files.exists(path)) {
                    throw new SQLException("Spec file not found: " + path);
                }
                try (InputStream in = Files.newInputStream(path)) {
                    return parse(in, path.toString());
                }
            }
        } catch (final SQLException e) {
            throw e;
        } catch (final IOException e) {
            // Jackson parse errors are IOExceptions too, so malformed JSON is reported through
            // this SQLException.
            throw new SQLException("Cannot read spec: " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static RestSpec parse(final InputStream pIn, final String pName) throws IOException, SQLException {
        // The extension check is case-sensitive: "spec.YAML" is parsed as JSON.
        if (pName.endsWith(".yaml") || pName.endsWith(".yml")) {
            // SafeConstructor limits YAML to standard maps, lists and scalars, so tags cannot
            // instantiate arbitrary classes.
            final Yaml yaml = new Yaml(new SafeConstructor(new LoaderOptions()));
            final Object loaded = yaml.load(pIn);
            // An empty YAML document loads as null and is rejected here as well.
            if (!(loaded instanceof Map)) {
                throw new SQLException("Invalid YAML spec: root must be a map");
            }
            final Map<String, Object> map = (Map<String, Object>) loaded;
            return RestSpec.fromMap(map);
        } else {
            final Map<String, Object> map = JSON_MAPPER.readValue(pIn, Map.class);
            return RestSpec.fromMap(map);
        }
    }
}
