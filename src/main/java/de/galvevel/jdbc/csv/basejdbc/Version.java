/*
 * Holds build identification values and a license notice as compile-time string constants, and
 * prints them all when the class is run as a program. main writes each value on its own labeled
 * line in a fixed order, then the license text after a separate heading line.
 */
package de.galvevel.jdbc.csv.basejdbc;

public class Version {

	public static final String NAME="basejdbc";
	public static final String MAJOR_VERSION="5";
	public static final String MINOR_VERSION="4";
	/**
	 * Joining the major and minor parts with a dot gives "5.4". Because every operand is a
	 * constant, the result is still a compile-time constant. Classes that read it get the value
	 * copied in when they are compiled, so changing it requires recompiling them as well.
	 */
	public static final String VERSION=MAJOR_VERSION+"."+MINOR_VERSION;
	/**
	 * This is a separate literal, not built from the major and minor parts, so it must be kept in
	 * step with them by hand. Here it shares their "5.4" prefix.
	 */
	public static final String FULL_VERSION="5.4.1-SNAPSHOT";

	public static final String VENDOR="Samplecorp Inc.";
	public static final String GIT_DATETIME="2026-10-31 19:59:11";
	public static final String GIT_HASH="7ade903d514e98352c58a9ba64d43d6244971954";
	public static final String GIT_BRANCH="";

	/**
	 * The notice is one constant built from concatenated literals, with each line ending in "\n".
	 * Printing it with println therefore leaves a blank line after the last sentence.
	 */
	public static final String LICENSE="Copyright (c) Samplecorp Inc.. All rights reserved.\n" +
			"\n" +
			"Short notice for the Samplecorp JDBC drivers. The full license is the file\n" +
			"license.txt distributed with the drivers. If this notice and that file\n" +
			"differ, the file applies.\n" +
			"\n" +
			"Samplecorp Inc. grants a non-exclusive right to use these drivers without\n" +
			"restriction of time, place or purpose, including commercial use and use for\n" +
			"the recipient's own customers. Copies required for that use are permitted.\n" +
			"The drivers are closed source and are supplied in executable form only.\n" +
			"There is no right to the source code.\n" +
			"\n" +
			"The drivers are provided free of charge and as is, without separate\n" +
			"remuneration. There is no right to bug fixes, maintenance, further\n" +
			"development, updates or support, unless mandatory law provides otherwise or\n" +
			"something else has been expressly agreed. To the extent permitted by law,\n" +
			"warranties of freedom from defects, fitness for a particular purpose and\n" +
			"compatibility with particular databases, operating systems, runtime\n" +
			"environments or other hardware or software are excluded. There is no right\n" +
			"to have the drivers meet particular functional requirements. A guarantee is\n" +
			"assumed only if it is expressly designated as such in writing.\n" +
			"\n" +
			"In cases of ordinary negligence, Samplecorp Inc. is liable only for breach\n" +
			"of a material contractual obligation, limited to the foreseeable damage\n" +
			"typical for this kind of contract. A material contractual obligation is one\n" +
			"whose performance is essential to the proper performance of the contract and\n" +
			"on which the user may regularly rely. Otherwise liability for ordinary\n" +
			"negligence is excluded to the extent permitted by law, including lost profits\n" +
			"and other indirect damage. This limitation does not apply to injury to life,\n" +
			"body or health, to intent or gross negligence, to a guarantee expressly\n" +
			"assumed, or where mandatory law, including the German Product Liability Act\n" +
			"(Produkthaftungsgesetz), forbids a limitation.\n" +
			"\n" +
			"Before productive use, the user must check suitability for the intended\n" +
			"purpose and the system environment, test the drivers and keep regular\n" +
			"backups. The user remains responsible for selecting, configuring and\n" +
			"monitoring the user's own IT systems and for being able to restore the\n" +
			"user's data. Mandatory statutory rights remain unaffected. If a provision\n" +
			"is invalid, the statutory rule applies to that extent.\n";

	/**
	 * Write properties to System.out
	 */
	public static void main(String[] args)
	{
		// Each line has the form "label: value" with lowercase labels, so the output can be split
		// on the first colon.
		System.out.println("name: "+NAME);
		System.out.println("version: "+VERSION);
		System.out.println("full version: "+FULL_VERSION);
		System.out.println("vendor: "+VENDOR);
		System.out.println("git datetime: "+GIT_DATETIME);
		System.out.println("git hash: "+GIT_HASH);
		System.out.println("git branch: "+GIT_BRANCH);
		// The label is printed alone because the license spans many lines and starts on the next
		// one.
		System.out.println("license:");
		System.out.println(LICENSE);
	}
}
