/*
 * Wraps one result value and converts it on demand to Boolean, Long, Double or String. from() maps
 * null to the shared NULL instance, and each getter tests identity with NULL first and returns
 * null for it. compare() and equals() unwrap another JdbcValue first, so a wrapper can be compared
 * with another wrapper or with a bare object.
 */
package de.galvevel.jdbc.rest.base;

/**
 * A class to store result values - it remembers the value as it was defined originally. Use <code>JdbcValue.NULL</code> instead of <code>null</code>.<br />
 * The implementation prevents from null pointer access in method calls.
 * <br /><br />
 * This class is <u>not</u> thread safe! So make sure not to use JdbcValue-objects for multiple threads.
 */

public class JdbcValue {

	/**
	 * Compared by identity everywhere; the value it holds is null.
	 */
	public static JdbcValue NULL = new JdbcValue(null);

	public static JdbcValue from(Object value) {
		if(value == null) {
			return NULL;
		}
		return new JdbcValue(value);
	}


	private JdbcValue(Object value) {
		this.value = value;
	}

	private Object value;

	public Boolean getBoolean() {
		if(this == NULL) {
			return null;
		}
		// A String gives true only for "true" in any letter case; any other non-Boolean type gives
		// FALSE.
		if(value instanceof Boolean) {
			return (Boolean) value;
		} else if(value instanceof String) {
			return Boolean.valueOf((String) value);
		}
		return Boolean.FALSE;
	}

	public Long getLong() {
		if(this == NULL) {
			return null;
		}
		// Doubles are rounded (2.5 gives 3), other Numbers are truncated by longValue(), and a
		// String such as "2.5" makes Long.valueOf throw NumberFormatException.
		if(value instanceof Long) {
			return (Long) value;
		} else if(value instanceof Double) {
			return Math.round((Double) value);
		} else if(value instanceof Number) {
			return ((Number) value).longValue();
		} else if(value instanceof String) {
			return Long.valueOf((String) value);
		}
		return 0L;
	}

	public Double getDouble() {
		if(this == NULL) {
			return null;
		}
		if(value instanceof Number) {
			return ((Number) value).doubleValue();
		} else if(value instanceof String) {
			return Double.valueOf((String) value);
		}
		return 0.0;
	}

	public String getString() {
		if(this == NULL) {
			return null;
		}
		return String.valueOf(value);
	}

	public Object getValue() {
		if(this == NULL) {
			return null;
		}
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Integer compare(Object o) {
		// Returns null, not 0, when either side is missing, so callers must treat null as "not
		// comparable".
		if(this == NULL || o == null || o == NULL || value == null || value == NULL) {
			return null;
		}
		Object thatValue = o;
		if(o instanceof JdbcValue) {
			// A numeric side reads the other wrapper through getDouble(), so 10L against a wrapped
			// "9.5" gives Double.compare(10.0, 9.5) = 1.
			if(value instanceof Number) {
				try {
					thatValue = ((JdbcValue) o).getDouble();
				} catch(NumberFormatException e) {
					thatValue = ((JdbcValue) o).getValue(); // not numeric, compare as string
				}
			} else {
				thatValue = ((JdbcValue) o).getValue();
			}
			if(thatValue == null) {
				return null;
			}
		}

		if((value instanceof Number) && (thatValue instanceof Number)) {
			double thisDouble = ((Number) value).doubleValue();
			double thatDouble = ((Number) thatValue).doubleValue();
			return Double.compare(thisDouble, thatDouble);
		}

		if((value instanceof Comparable<?>) && (value.getClass().isInstance(thatValue))) {
			//noinspection unchecked
			int compared = ((Comparable) value).compareTo(thatValue);
			return compared;
		}

		// Mixed types compare as text, so "10" against Integer 9 compares "10" with "9" and gives
		// a negative result.
		return String.valueOf(value).compareTo(String.valueOf(thatValue));
	}


	@Override
	public int hashCode() {
		if(value == null) {
			return 0;
		}
		return value.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		// This also makes NULL.equals(null) true, and a wrapper equals the bare object it holds,
		// e.g. from("a").equals("a").
		if(value == o) {
			return true;
		}
		if(this == NULL || o == NULL || value == null || o == null) {
			return false;
		}
		Object thatValue = o;
		if(o instanceof JdbcValue) {
			thatValue = ((JdbcValue) o).getValue();
		}
		return value.equals(thatValue);
	}

	@Override
	public String toString() {
		if(this == NULL) {
			return "null";
		}
		return String.valueOf(value);
	}
}
