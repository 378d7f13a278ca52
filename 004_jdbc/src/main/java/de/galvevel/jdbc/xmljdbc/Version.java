package de.galvevel.jdbc.xmljdbc;

/*
 * This class provides information on the version of xmljdbc.
 */
public class Version {

	
	/**
	 * The name of xmljdbc, being "xmljdbc".
	 */
	public static final String NAME = "xmljdbc";
	/**
	 * The former-part major version number of xmljdbc as a string, being "5"
	 *  for this major release version.
	 */
	public static final String MAJOR_VERSION = "5";
	/**
	 * The latter-part minor version number of xmljdbc as a string, being "3"
	 *  for this minor release version.
	 */
	public static final String MINOR_VERSION = "3";
	/**
	 * The full version number of xmljdbc as a string, being "5.3"
	 *  for this minor release version.
	 */
	public static final String VERSION = MAJOR_VERSION + "." + MINOR_VERSION;
	/**
	 * The full version number of xmljdbc as a string, being "5.3.1"
	 *  for version 5, release 3, patch level 1.
	 */
	public static final String FULL_VERSION = VERSION + ".1";
	/**
	 * The vendor of xmljdbc.
	 */
	public static final String VENDOR = "Example Vendor Ltd";
	/**
	 * The date-time of the code base the binary was built from.
	 */
	public static final String GIT_DATETIME = "2026-07-14 10:03:12";
	/**
	 * The hash commit identifier of the code base the binary was built from.
	 */
	public static final String GIT_HASH = "da2a679836b6f9e092fc639683bc0d58b18a0384";
	/**
	 * The branch, if any, of the code base the binary was built from.
	 */
	public static final String GIT_BRANCH = "";


	/**
	 * Prints the build identity to standard output as one "label: value" line per field; the
	 * arguments are ignored.
	 */
	public static void main(String[] args) {
		System.out.println("name: " + NAME);
		// This prints VERSION, "5.3", so the patch level carried by FULL_VERSION ("5.3.1") does
		// not appear.
		System.out.println("version: " + VERSION);
		System.out.println("vendor: " + VENDOR);
		System.out.println("git datetime: " + GIT_DATETIME);
		System.out.println("git hash: " + GIT_HASH);
		// When GIT_BRANCH is empty, as it is here, this line ends right after "git branch: ".
		System.out.println("git branch: " + GIT_BRANCH);
	}
	
}
