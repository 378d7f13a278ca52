package com.fasterxml.jackson.core.internal.shaded.fdp.v2_22_4;

/**
 * Abstract base class for parsers for float and double values.
 * This class is not part of the public API.
 */
abstract class AbstractFloatValueParser extends AbstractNumberParser {

    /**
     * Maximum input length this parser is designed to handle.
     */
    public static final int MAX_INPUT_LENGTH = Integer.MAX_VALUE - 4;

    /**
     * Upper limit for the exponent number.
     */
    static final int MAX_EXPONENT_NUMBER = 1024;

    /**
     * The smallest integer with nineteen digits.
     */
    static final long MINIMAL_NINETEEN_DIGIT_INTEGER = 1_000_000_000_000_000_000L;
}
