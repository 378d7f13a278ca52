/*
 * Holds the library's name, version and build metadata as compile-time constants, and main prints
 * most of them to standard output.
 */
package de.galvevel.jdbc.ldapjdbc;

/**
 * Stores version information about this library.
 *
 */
public class Version {

	public static final String NAME = "ldapjdbc";

	public static final String MAJOR_VERSION = "5";

	public static final String MINOR_VERSION = "3";

	/**
	 * Joins the two parts as major.minor, here 5.3.
	 */
	public static final String VERSION = MAJOR_VERSION + "." + MINOR_VERSION;

	/**
	 * Appends a fixed third component to VERSION, giving 5.3.1.
	 */
	public static final String FULL_VERSION = VERSION + "." + "1";
	
	/**
	 * The vendor who created this library.
	 */
	public static final String VENDOR = "Example Vendor Ltd";

	public static final String GIT_DATETIME = "2026-07-14 10:03:12";
	
	public static final String GIT_HASH = "da2a679836b6f9e092fc639683bc0d58b18a0384";
	
	public static final String GIT_BRANCH = "";

	/**
	 * Prints VERSION rather than FULL_VERSION, so the third component never appears here.
	 */
	public static void main(String[] args) {
		System.out.println("name: " + NAME);
		System.out.println("version: " + VERSION);
		System.out.println("vendor: " + VENDOR);
		System.out.println("git datetime: " + GIT_DATETIME);
		System.out.println("git hash: " + GIT_HASH);
		System.out.println("git branch: " + GIT_BRANCH);
	}
}
