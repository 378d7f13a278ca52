package de.galvevel.jdbc.rest.base;

/**
 * value of a cell
 */
public class JdbcValue {
	/**
	 * Methods test for it by identity (this == NULL), and from(null) is the only way to obtain it.
	 */
	public static JdbcValue NULL = new JdbcValue(null); // singleton for a null value (avoiding null checks)

	/**
	 * create a value object, the NULL singleton for null
	 */
	public static JdbcValue from(Object value) {
		if (value == null) {
			return NULL;
		}		
		return new JdbcValue(value);
	}
	
	/**
	 * value can an object of following java classes:
	 * 	java.lang.Boolean
	 * 	java.lang.Long
	 * 	java.lang.Double
	 *  java.lang.String
	 */
	private Object value; // external representation of the data type

	/*
	 * constructor, private because instances are created by from()
	 * 
	 * @param value
	 */
	private JdbcValue(Object value) {
		this.value = value;
	}
	
	/**
	 * return a boolean value
	 */
	public Boolean getBoolean() {
		if (this == NULL) return null;
		
		if (value instanceof Boolean) {
			return  (Boolean) value;  // we already have a boolean
		} else if (value instanceof String) {
			// Boolean.valueOf is true only for "true" in any case; "1", "yes" or "" give false.
			return Boolean.valueOf((String) value); // parse the string
		} else { // not a known value object, thus it will be false		
			// Numbers also land here, so a Long 1 gives false, not true.
			return false;
		}
	}
	
	public Long getLong() {
		if (this == NULL) return null;

		// Doubles are rounded, not truncated: 2.5 gives 3 and -2.5 gives -2. Other Number types go
		// through longValue, which truncates.
		if (value instanceof Long) {
			// the simple case: we already store what we want to have
			return (Long) value;
		} else if (value instanceof Double) {
			// a double value, we need a long value
			return Math.round(((Double) value).doubleValue());
		} else if (value instanceof Number) {
			return ((Number) value).longValue();
		} else if (value instanceof String) {
			// Throws NumberFormatException for text such as "1.5" or "abc".
			return Long.valueOf((String) value); // parse the string
		} else { // not a known value object, thus it will be zero
			return 0l;			
		}
	}
	
	public Double getDouble() {
		if (this == NULL) return null;
		
		if (value instanceof Number) {
			return ((Number) value).doubleValue();  // convert any number to double
		} else  if (value instanceof String) {
			// Throws NumberFormatException for non-numeric text.
			return Double.valueOf((String) value); // parse the string
		} else  { // not a known value object, thus it will be zero
			return 0.0d;			
		}
	}
	
	public String getString() {
		if (this == NULL) return null;
		
		return String.valueOf(value);
	}	
	
	public Object getValue() {
		if (this == NULL) return null;
		return value; // the internal storage representation
	}
	
	/**
	 * set internal value for the result value of an expression
	 * 
	 * @param value
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * compare two values, result can be either undefined (one of the both values is NULL)
	 * less (negative)
	 * equal (0)
	 * greater (positive)
	 */
	public Integer compare(Object right) {
		// As in SQL, null marks an unknown result when either side is null.
		if ((this == NULL) || (right == null) || (right == NULL) || (value == null) || (value == NULL)) return null; //one of the values is null, result for compare is NULL
		
		// A raw object is compared as given; a JdbcValue on the right is first converted to Double
		// or String.
		Object rightValue = right;
		// get the compare value of the right value
		if (right instanceof JdbcValue) {
			// numbers are compared as double values
			if (value instanceof Number) {
				// If the right side holds non-numeric text, getDouble throws and the comparison
				// falls back to strings.
				try {
					rightValue = ((JdbcValue) right).getDouble();
				} catch (NumberFormatException e) {
					rightValue = ((JdbcValue) right).getString(); // not numeric, compare as string
				}
			} else {				
				rightValue = ((JdbcValue) right).getString();
			}
			
			if (rightValue == null) return null; // if result is null we also return null
		}
		
		// do compare depending on the type of data
		if ((value instanceof Number) && (rightValue instanceof Number)) {
			// we have two numbers, convert to double and just compare
			double thisDouble = ((Number)value).doubleValue();
			double thatDouble = ((Number)rightValue).doubleValue();

			// Example: Long 10 against String "9.5" compares 10.0 with 9.5 and is positive. Mixed
			// or text values compare lexicographically, so "10" sorts before "9".
			return Double.compare(thisDouble, thatDouble); 
		} else {
			// we have one or more non-numeric values, just convert to string and compare
			return String.valueOf(value).compareTo(String.valueOf(rightValue));
		}
	}

	@Override
	public int hashCode() {
		if (value == null) {
			return 0;
		}
		return value.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (value == o) {
			return true;
		} else if ((this == NULL) || (o == NULL) || (value == null) || (o == null)) {
			return false; // one of the both values is the singleton NULL or null -- only if o==value (both null or both reference to the same object) the value is true
		}

		Object rightValue = o;
		// Another JdbcValue is unwrapped, and the values must then be equal by their own equals,
		// so Long 1 and Double 1.0 differ.
		if (o instanceof JdbcValue) {
			rightValue =  ((JdbcValue) o).getValue();
		}
		return value.equals(rightValue);
	}
	
	@Override 
	public String toString() {
		if (this == NULL) { 
			return "null";
		}
		return String.valueOf(value);
	}
}
