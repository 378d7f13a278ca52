package de.galvevel.jdbc.exceljdbc;

/**
 * Holds the version number, vendor and git information for this artifact.
 *
 * This class supports a main-method which can be used to read the actual
 * version information about the artifact.
 */
public class Version {
  public static final String NAME = "exceljdbc";
  public static final String MAJOR_VERSION = "5";
  public static final String MINOR_VERSION = "3";
  /**
   * Built from the two parts above, so it reads "5.3"; change MAJOR_VERSION or MINOR_VERSION
   * instead of this line.
   */
  public static final String VERSION = MAJOR_VERSION + "." + MINOR_VERSION;
  /**
   * Adds a patch part to VERSION, giving "5.3.1"; main prints VERSION, never this.
   */
  public static final String FULL_VERSION = VERSION + ".1";
  public static final String VENDOR = "Example Vendor Ltd";
  public static final String GIT_DATETIME = "2026-07-14 10:03:12";
  public static final String GIT_HASH = "da2a679836b6f9e092fc639683bc0d58b18a0384";
  public static final String GIT_BRANCH = "";

  public static void main(final String[] args){
    System.out.println("name: "+NAME);
    System.out.println("version: "+VERSION);
    System.out.println("vendor: "+VENDOR);
    System.out.println("git datetime: "+GIT_DATETIME);
    System.out.println("git hash: "+GIT_HASH);
    System.out.println("git branch: "+GIT_BRANCH);
  }
}
