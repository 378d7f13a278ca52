package de.galvevel.jdbc.csv.basejdbc;

/**
 * Version information.<br>
 */
public class Version
{
    /** Project name. */
    public static final String NAME = "basejdbc";

    /** Major version number. */
    public static final String MAJOR_VERSION = "5";

    /** Minor version number. */
    public static final String MINOR_VERSION = "3";

    /** Version number. */
    public static final String VERSION = MAJOR_VERSION + "." + MINOR_VERSION;

    /** Full version number. */
    public static final String FULL_VERSION = VERSION + ".1";

    /** Vendor name. */
    public static final String VENDOR = "Example Vendor Ltd";

    /** Git commit date and time (in date-time format). */
    public static final String GIT_DATETIME = "2026-07-14 10:03:12";

    /** Git commit hash. */
    public static final String GIT_HASH = "da2a679836b6f9e092fc639683bc0d58b18a0384";

    /** Git branch. */
    public static final String GIT_BRANCH = "";

    /**
     * Show version information.<br>
     * @param args Ignored.
     */
    public static void main(String[] args)
    {
        // Prints one "key: value" line per field. The version line is major.minor only, here 5.3.
        // FULL_VERSION appends a third part to that, giving 5.3.1.
        System.out.println("name: " + NAME);
        System.out.println("version: " + VERSION);
        System.out.println("vendor: " + VENDOR);
        System.out.println("git datetime: " + GIT_DATETIME);
        System.out.println("git hash: " + GIT_HASH);
        System.out.println("git branch: " + GIT_BRANCH);
    }
}
