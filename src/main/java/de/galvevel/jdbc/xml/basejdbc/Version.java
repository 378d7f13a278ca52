/*
 * Holds the driver's build identity (name, version numbers, vendor, build commit data) and a
 * license notice as string constants, and offers a main method that prints them to standard
 * output. Because each field is a static final String set from a literal, Java treats it as a
 * compile-time constant and copies its value into any class that reads it, so such classes must be
 * recompiled after a value here changes.
 */
package de.galvevel.jdbc.xml.basejdbc;

/**
 * Access to version information.
 */
public class Version {
	public static final String NAME = "basejdbc";
    /**
     * The major and minor parts are separate literals, not derived from VERSION, so all three must
     * be edited together: "5" and "4" joined with a dot give "5.4".
     */
    public static final String MAJOR_VERSION = "5";
    public static final String MINOR_VERSION = "4";
    public static final String VERSION = "5.4";
    /**
     * Extends VERSION with a patch number and a suffix; nothing here checks that its leading part
     * still equals VERSION.
     */
    public static final String FULL_VERSION = "5.4.1-SNAPSHOT";
    public static final String VENDOR = "Examplesoft AG";
    public static final String GIT_DATETIME = "2026-10-31 19:59:11";
    public static final String GIT_HASH = "7ade903d514e98352c58a9ba64d43d6244971954";
    public static final String GIT_BRANCH = "";
    /**
     * As a text block, its common leading indentation is stripped, taken from the least indented
     * line including the closing delimiter. Because the closing quotes sit on their own line, the
     * string ends with a newline.
     */
    public static final String LICENSE = """
            Copyright (c) Examplesoft AG. All rights reserved.
            
            Short notice for the Examplesoft JDBC drivers. The full license is the file
            license.txt distributed with the drivers. If this notice and that file
            differ, the file applies.
            
            Examplesoft AG grants a non-exclusive right to use these drivers without
            restriction of time, place or purpose, including commercial use and use for
            the recipient's own customers. Copies required for that use are permitted.
            The drivers are closed source and are supplied in executable form only.
            There is no right to the source code.
            
            The drivers are provided free of charge and as is, without separate
            remuneration. There is no right to bug fixes, maintenance, further
            development, updates or support, unless mandatory law provides otherwise or
            something else has been expressly agreed. To the extent permitted by law,
            warranties of freedom from defects, fitness for a particular purpose and
            compatibility with particular databases, operating systems, runtime
            environments or other hardware or software are excluded. There is no right
            to have the drivers meet particular functional requirements. A guarantee is
            assumed only if it is expressly designated as such in writing.
            
            In cases of ordinary negligence, Examplesoft AG is liable only for breach
            of a material contractual obligation, limited to the foreseeable damage
            typical for this kind of contract. A material contractual obligation is one
            whose performance is essential to the proper performance of the contract and
            on which the user may regularly rely. Otherwise liability for ordinary
            negligence is excluded to the extent permitted by law, including lost profits
            and other indirect damage. This limitation does not apply to injury to life,
            body or health, to intent or gross negligence, to a guarantee expressly
            assumed, or where mandatory law, including the German Product Liability Act
            (Produkthaftungsgesetz), forbids a limitation.
            
            Before productive use, the user must check suitability for the intended
            purpose and the system environment, test the drivers and keep regular
            backups. The user remains responsible for selecting, configuring and
            monitoring the user's own IT systems and for being able to restore the
            user's data. Mandatory statutory rights remain unaffected. If a provision
            is invalid, the statutory rule applies to that extent.
            """;

    /**
     * Ignores args and prints one labelled line per value in a fixed order. MAJOR_VERSION and
     * MINOR_VERSION are not printed on their own, only the combined VERSION.
     */
    public static void main(String[] args) {
        System.out.println("name: " + NAME);
        System.out.println("version: " + VERSION);
        System.out.println("full version: " + FULL_VERSION);
        System.out.println("vendor: " + VENDOR);
        System.out.println("git datetime: " + GIT_DATETIME);
        System.out.println("git hash: " + GIT_HASH);
        System.out.println("git branch: " + GIT_BRANCH);
        // The label gets a line of its own because the license spans many lines.
        System.out.println("license:");
        // println adds a newline after the one that already ends LICENSE, so the output finishes
        // with an empty line.
        System.out.println(LICENSE);
    }
}
