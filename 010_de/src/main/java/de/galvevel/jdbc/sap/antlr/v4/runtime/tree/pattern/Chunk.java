/*
 * Declares an empty abstract type, visible only within this package.
 */
package de.galvevel.jdbc.sap.antlr.v4.runtime.tree.pattern;

abstract class Chunk {
}
