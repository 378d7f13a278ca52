package de.galvevel.jdbc.yamljdbc;

/**
*  Version handling class which may also be executed as main() class without arguments to obtain 
*  a version information.
*/
public class Version {
    /** Yamljdbc's base name. */
    public static final String NAME = "yamljdbc";
    
    /** Yamljdbc's major version. */
    public static final String MAJOR_VERSION="5";
    
    /** Yamljdbc's minor version. */
    public static final String MINOR_VERSION="3";
    
    /** Yamljdbc's default version (only major.minor). */
    public static final String VERSION="5.3";

    /** Yamljdbc's full version as Semantic Versioning string. */
    public static final String FULL_VERSION="5.3.1";
    
    /** The installation vendor. */
    public static final String VENDOR="Example Vendor Inc";
    
    /** Timestamp of the most recent developmental changes. */
    public static final String GIT_DATETIME="2026-07-14 10:03:12";
    /** Commit hash of the most recent developmental changes. */
    public static final String GIT_HASH="da2a679836b6f9e092fc639683bc0d58b18a0384";
    /** The branch name, if yamljdbc was built from a named branch. */
    public static final String GIT_BRANCH="";
    
    /**
    * The main method ignoring its arguments and printing all available 
    * version data to the console.
    * @param args the command line arguments are ignored
    */
    public static void main(String[] args) {
        // Each field goes on its own line as "label: value", always in this fixed order.
        System.out.println("name: "+NAME);
        // This prints the major.minor form, e.g. "version: 5.3"; the patch level in FULL_VERSION
        // is not part of the output.
        System.out.println("version: "+VERSION);
        System.out.println("vendor: "+VENDOR);
        System.out.println("git datetime: "+GIT_DATETIME);
        System.out.println("git hash: "+GIT_HASH);
        // If the build did not come from a named branch, this line carries only the label.
        System.out.println("git branch: "+GIT_BRANCH);
    }
}
