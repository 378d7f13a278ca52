package de.galvevel.jdbc.rest.spec;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves {@code {name}} placeholders of entity paths such as {@code /users/{userId}/posts}.
 */
public final class RestPathSupport {

  /**
   * A name may not contain braces or a slash, so a placeholder never spans path segments;
   * "/users/{userId}/posts" yields "userId".
   */
  private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}/]+)\\}");

  /**
   * Static helpers only; never instantiated.
   */
  private RestPathSupport() {
  }

  /**
   * Returns the placeholder names of a path template in their order.
   *
   * @param template path template (may be null)
   * @return placeholder names (empty for null)
   */
  public static Set<String> extractPlaceholders(final String template) {
    // A name used twice appears once, at its first position.
    Set<String> names = new LinkedHashSet<>();
    if (template == null) {
      return names;
    }
    Matcher matcher = PLACEHOLDER.matcher(template);
    while (matcher.find()) {
      names.add(matcher.group(1));
    }
    return names;
  }

  /**
   * Replaces the placeholders of a path template by their URL-encoded values.
   *
   * @param template path template (may be null)
   * @param values placeholder values
   * @return the resolved path
   * @throws SQLException if a placeholder has no value
   */
  public static String applyPlaceholders(final String template, final Map<String, String> values)
      throws SQLException {
    if (template == null) {
      return null;
    }
    // A template without placeholders comes back unchanged, even with a null map.
    Matcher matcher = PLACEHOLDER.matcher(template);
    StringBuilder path = new StringBuilder();
    while (matcher.find()) {
      String value = values != null ? values.get(matcher.group(1)) : null;
      if (value == null) {
        throw new SQLException("Missing value for path parameter \"" + matcher.group(1) + "\"");
      }
      // URLEncoder form-encodes a space as "+", while a literal "+" is already %2B, so only spaces
      // become %20. "a b/c" becomes "a%20b%2Fc", which keeps the value inside one segment.
      matcher.appendReplacement(path,
          Matcher.quoteReplacement(URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20")));
    }
    matcher.appendTail(path);
    return path.toString();
  }
}
