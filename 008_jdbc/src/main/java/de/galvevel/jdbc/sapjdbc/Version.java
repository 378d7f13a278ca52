package de.galvevel.jdbc.sapjdbc;

/**
 * Version number and version information.
 */
public class Version {

    /**
     * Name of the software
     */
    public static final String NAME = "sapjdbc";

    /**
     * The major version number
     * 
     */
    public static final String MAJOR_VERSION = "5";

    /**
     * The minor version number
     * 
     */
    public static final String MINOR_VERSION = "3";

    /**
     * Version string &lt;MAJOR.MINOR&gt;
     */
    public static final String VERSION = MAJOR_VERSION + "." + MINOR_VERSION;

    /**
     * The full version number
     * 
     */
    public static final String FULL_VERSION = "5.3.1";

    /**
     * Vendor name of the software
     */
    public static final String VENDOR = "Example Vendor Inc";

    /**
     * Datetime of the last commit
     */
    public static final String GIT_DATETIME = "2026-07-14 10:03:12";

    /**
     * Hash of the last commit
     */
    public static final String GIT_HASH = "da2a679836b6f9e092fc639683bc0d58b18a0384";

    /**
     * The branch of the last commit
     */
    public static final String GIT_BRANCH = "";

    /**
     * Main method of the class. Prints out the values of source code versioning information.
     * 
     * @param args List of arguments given to this class.
     */
    public static void main(String[] args) {
        // Each line is a lowercase label, a colon and the constant as stored, in a fixed order.
        // Renaming a label or reordering changes the printed format.
        System.out.println("name: " + NAME);
        // VERSION holds only MAJOR.MINOR, here "5" + "." + "3" = "5.3", so the patch level in
        // FULL_VERSION (5.3.1) does not appear in this output.
        System.out.println("version: " + VERSION);
        System.out.println("vendor: " + VENDOR);
        System.out.println("git datetime: " + GIT_DATETIME);
        System.out.println("git hash: " + GIT_HASH);
        System.out.println("git branch: " + GIT_BRANCH);
    }
}
