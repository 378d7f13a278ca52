/*
 * Holds compile-time constants that name the driver, give its version and record source-control
 * build details for other code to read.
 */
package de.galvevel.jdbc.restjdbc;

public class Version {
	public static final String NAME				= "restjdbc";
	public static final String MAJOR_VERSION	= "5";
	public static final String MINOR_VERSION	= "4";
	/**
	 * Built as the major part, a dot, then the minor part.
	 */
	public static final String VERSION			= MAJOR_VERSION+"."+MINOR_VERSION;
	/**
	 * Adds no suffix, so it equals VERSION.
	 */
	public static final String FULL_VERSION		= VERSION;
	public static final String VENDOR			= "Example Vendor Inc.";
	public static final String GIT_DATETIME		= "2026-10-16 14:58:24";
	public static final String GIT_HASH			= "ff70ee5b2ce1e6cc9fd09e62d5bffe2d1e941756";
	public static final String GIT_BRANCH		= "";
}
