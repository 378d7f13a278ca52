package de.galvevel.jdbc.rest.basejdbc;

/**
 * Version information of the JDBC driver. Only use its static variables.
 */
public class Version {

	/**
	 * Name of the JDBC driver.
	 */
	public static final String NAME = "basejdbc";

	/**
	 * Major version of the JDBC driver.
	 */
	public static final String MAJOR_VERSION = "5";

	/**
	 * Minor version of the JDBC driver.
	 */
	public static final String MINOR_VERSION = "3";

	/**
	 * Short JDBC version. Built from <code>MAJOR_VERSION . MINOR_VERSION</code>.
	 */
	public static final String VERSION = MAJOR_VERSION + "." + MINOR_VERSION;

	/**
	 * Full JDBC version.
	 */
	public static final String FULL_VERSION = "5.3.1";

	/**
	 * Vendor of the JDBC driver.
	 */
	public static final String VENDOR = "Example Vendor";

	/**
	 * Timestamp of the build. Format is <code>YYYY-MM-DD hh:mm:ss</code>.
	 */
	public static final String GIT_DATETIME = "2026-07-14 10:03:12";

	/**
	 * The git HEAD hash of the build.
	 */
	public static final String GIT_HASH = "da2a679836b6f9e092fc639683bc0d58b18a0384";

	/**
	 * The git branch name of the build.
	 */
	public static final String GIT_BRANCH = "";

	/**
	 * Main method to be able to use it as standalone application. As such the method prints the version
	 * details of the driver to standard output.
	 * @param args (unused)
	 */
	public static void main(String[] args) {
		// Each field goes on its own "label: value" line, in this fixed order.
		System.out.println("name: " + NAME);
		// Prints the short major.minor form, 5.3 here; FULL_VERSION with the patch level is not
		// printed.
		System.out.println("version: " + VERSION);
		System.out.println("vendor: " + VENDOR);
		System.out.println("git datetime: " + GIT_DATETIME);
		System.out.println("git hash: " + GIT_HASH);
		System.out.println("git branch: " + GIT_BRANCH);
	}

}
