package de.galvevel.jdbc.rest.basejdbc;

/**
 * Class for version and build information.
 */
public class Version {

    /** Project name. */
    public static final String NAME = "basejdbc";
    /** Major version number. */
    public static final String MAJOR_VERSION = "5";
    /** Minor version number. */
    public static final String MINOR_VERSION = "4";
    /** Current version information. */
    public static final String VERSION = MAJOR_VERSION+"."+MINOR_VERSION;
    /** Full version information. */
    public static final String FULL_VERSION = VERSION;
    /** Current vendor name. */
    public static final String VENDOR = "Example Vendor";
    /** Build date time / git commit date time. */
    public static final String GIT_DATETIME = "2026-10-16 14:58:24";
    /** Last git commit hash. */
    public static final String GIT_HASH = "ff70ee5b2ce1e6cc9fd09e62d5bffe2d1e941756";
    /** Current git branch. */
    public static final String GIT_BRANCH = "";

    /**
     * @param args
     *            Main arguments
     */
    public static void main(String[] args) {
        // Prints one "label: value" line per constant in a fixed order. FULL_VERSION is not
        // printed because it equals VERSION, which joins MAJOR_VERSION and MINOR_VERSION with a
        // dot, e.g. 5 and 4 give "5.4".
        System.out.println("name: " + NAME);
        System.out.println("version: " + VERSION);
        System.out.println("vendor: " + VENDOR);
        System.out.println("git datetime: " + GIT_DATETIME);
        System.out.println("git hash: " + GIT_HASH);
        System.out.println("git branch: " + GIT_BRANCH);
    }

}
