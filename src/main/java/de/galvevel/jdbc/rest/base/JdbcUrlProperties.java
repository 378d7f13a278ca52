package de.galvevel.jdbc.rest.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Helper methods for the parsing of the properties provided inline in the JDBC url.
 *
 */
public final class JdbcUrlProperties {

	/**
	 * Private constructor - hiding static implicit public one.
	 */
	private JdbcUrlProperties()
	{
	}

	/**
	 * Parses the list of key-value pairs of the form <code>key=value</code>, separated by commas, and adds them to
	 * the provided "connection" properties.
	 * <p>
	 * Parsing is quote aware - a comma inside a double quoted value does not separate key-value pairs (e.g.
	 * <code>prop1="1,2,3"</code>). The double quotes are removed from the resulting value.
	 *
	 * @param propertyString The property string (as packed into the JDBC url).
	 * @param props          The "connection" properties.
	 * @return Returns a list of entries (by name) which are not convertible into a "connection" property.
	 */
	public static List<String> parseProperties(final String propertyString, final Properties props)
	{
		// Create the list for the not applicable entries
		final List<String> ret = new ArrayList<>();
		// Test the sanity of the provided argument
		if (propertyString == null || propertyString.isEmpty()) {
			// Return the list (being empty)
			return ret;
		}
		// Start at the beginning of the property string, while respecting quoted values
		StringBuilder currentPair = new StringBuilder();
		// Every double quote toggles this flag, and there is no escaping. An unbalanced quote
		// makes the rest of the string one pair: a="1,b=2 sets a to "1,b=2, with the quote kept
		// because the value does not end with one.
		boolean inQuotes = false;
		for (int i = 0; i < propertyString.length(); i++) {
			// Grab the current character
			final char c = propertyString.charAt(i);
			if (c == '"') {
				// Toggle the "in quotes" state and keep the character (it is removed when assembling the value)
				inQuotes = !inQuotes;
				// The quote is kept so that addPair strips only the outer pair around the value.
				// Quotes inside keys remain in the key.
				currentPair.append(c);
			}
			else if (c == ',' && !inQuotes) {
				// This is a separator between key-value pairs - add the current pair to the properties
				JdbcUrlProperties.addPair(currentPair.toString(), props, ret);
				// Start a new currentPair
				currentPair = new StringBuilder();
			}
			else {
				// Append the current character to currentPair
				currentPair.append(c);
			}
		}
		// Account for the last remaining key-value pair
		if (currentPair.length() > 0) {
			// A trailing comma adds no extra entry. An empty segment in the middle, as in
			// a=1,,b=2, reports "" as not applicable.
			JdbcUrlProperties.addPair(currentPair.toString(), props, ret);
		}
		// Return the list of not applicable entries
		return ret;
	}

	/**
	 * Merges the "connection" properties parsed from the JDBC url with the "connection" properties passed to
	 * <code>DriverManager.getConnection()</code>.
	 * <p>
	 * The "connection" properties (second argument) take precedence over the properties of the JDBC url. Empty values
	 * of the "connection" properties do not overwrite entries of the JDBC url.
	 *
	 * @param fromUrl The (parsed) "connection" properties of the JDBC url (may be <code>null</code>).
	 * @param info    The "connection" properties passed to <code>DriverManager.getConnection()</code> (may be
	 *                <code>null</code>).
	 * @return The merged "connection" properties - never <code>null</code>.
	 */
	public static Properties merge(final Properties fromUrl, final Properties info)
	{
		// Create the resulting "connection" properties instance
		final Properties merged = new Properties();
		// Transfer the "connection" properties of the DriverManager (which take precedence)
		if (info != null) {
			for (final String name : info.stringPropertyNames()) {
				// Copying through stringPropertyNames() flattens any defaults of info into plain
				// entries.
				merged.setProperty(name, info.getProperty(name));
			}
		}
		// Add the "connection" properties of the JDBC url - however, do NOT overwrite non empty entries
		if (fromUrl != null) {
			for (final String name : fromUrl.stringPropertyNames()) {
				// Grab the current value of the merged "connection" properties
				final String current = merged.getProperty(name);
				// An empty value from info counts as absent and is replaced by the url value. A
				// whitespace-only value is not empty and wins.
				if (current == null || current.isEmpty()) {
					merged.setProperty(name, fromUrl.getProperty(name));
				}
			}
		}
		// Return the merged "connection" properties
		return merged;
	}

	/**
	 * Adds a single key-value pair (of the form <code>key=value</code>) to the provided "connection" properties - a
	 * double quoted value is stripped of its double quotes.
	 *
	 * @param pair  The key-value pair of the form <code>key=value</code>.
	 * @param props The "connection" properties.
	 * @param ret   The list of not applicable entries.
	 */
	private static void addPair(final String pair, final Properties props, final List<String> ret)
	{
		// Split the key-value pair
		final String[] keyValue = pair.split("=", 2);
		// Test if the pair consists of a key and a value
		if (keyValue.length != 2) {
			// Add the key to the not applicable entries
			ret.add(keyValue.length > 0 ? keyValue[0] : "");
			// The entry is reported untrimmed, e.g. " foo" stays " foo".
			return;
		}
		// Grab the key and value, while getting rid of spaces
		final String key = keyValue[0].trim();
		// The split limit of 2 keeps further '=' in the value: url=a=b gives key url and value
		// a=b. A later duplicate key overwrites an earlier one. A lone " stays as is, because
		// stripping needs at least two characters.
		final String value = keyValue[1].trim();
		// A value in double quotes loses them
		final String decoded = value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2 ? value.substring(1, value.length() - 1) : value;
		// Add the key-value pair
		props.setProperty(key, decoded);
	}

}
