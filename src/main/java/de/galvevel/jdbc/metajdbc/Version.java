package de.galvevel.jdbc.metajdbc;

/**
 * The version information about this package.
 */
@SuppressWarnings("javadoc")
public class Version {
	/**
	 * The name of this package.
	 */
	public static final String NAME = "metajdbc";
	/**
	 * The major release number.
	 */
	public static final String MAJOR_VERSION = "5";
	/**
	 * The minor release number.
	 */
	public static final String MINOR_VERSION = "3";
	/**
	 * The version number.
	 */
	public static final String VERSION = MAJOR_VERSION + "." + MINOR_VERSION;
	/**
	 * The full version including subversions.
	 */
	public static final String FULL_VERSION = VERSION + ".1";
	/**
	 * The name of the vendor.
	 */
	public static final String VENDOR = "Example Vendor Ltd";
	/**
	 * The datetime of this Git commit.
	 */
	public static final String GIT_DATETIME = "2026-07-14 10:03:12";
	/**
	 * The hash of this Git commit.
	 */
	public static final String GIT_HASH = "da2a679836b6f9e092fc639683bc0d58b18a0384";
	/**
	 * The Git branch this package comes from.
	 */
	public static final String GIT_BRANCH = "";
}
