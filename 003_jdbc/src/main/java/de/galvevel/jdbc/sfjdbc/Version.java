package de.galvevel.jdbc.sfjdbc;

/**
 * Class containing version information, also includes information on the build.
 */
public class Version {

	/** The name of this software. */
	public static final String NAME = "sfjdbc";
	
	/** The major version. */
	public static final String MAJOR_VERSION = "5";
	
	/** The minor version. */
	public static final String MINOR_VERSION = "3";
	
	/** The version (short format). */
	public static final String VERSION = MAJOR_VERSION + "." + MINOR_VERSION;
	
	/** The version (long format). */
	public static final String FULL_VERSION = VERSION + ".1";
	
	/** The builder vendor. */
	public static final String VENDOR = "Acme Example Software";
	
	/** The date and time of the current GIT version. */
	public static final String GIT_DATETIME = "2026-07-14 10:03:12";
	
	/** The hash of the current GIT version. */
	public static final String GIT_HASH = "da2a679836b6f9e092fc639683bc0d58b18a0384";

	/** The GIT branch. */
	public static final String GIT_BRANCH = "";

	/**
	 * Main method providing version information.
	 */
	public static void main(final String[] args) {
		// Writes one "label: value" line per field to standard output, always in this order.
		System.out.println("name: " + NAME);
		// Prints the short format, e.g. "5.3" built from major "5" and minor "3"; the long format
		// with its ".1" suffix is not printed here.
		System.out.println("version: " + VERSION);
		System.out.println("vendor: " + VENDOR);
		System.out.println("git datetime: " + GIT_DATETIME);
		System.out.println("git hash: " + GIT_HASH);
		System.out.println("git branch: " + GIT_BRANCH);
	}
}
