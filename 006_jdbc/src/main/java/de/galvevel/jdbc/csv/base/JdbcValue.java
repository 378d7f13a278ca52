/*
 * Wraps one Java object as a database value, with a shared NULL instance standing for SQL NULL.
 * The from factory maps a null object to that instance, and the getters convert the held object to
 * Boolean, Long, Double or String, returning null for NULL and false or zero for types they cannot
 * convert. compare orders values numerically when both sides are numbers, otherwise by their
 * string forms, and yields null when either side is NULL.
 */
package de.galvevel.jdbc.csv.base;

/**
 * This class is used to extend Java Objects with database NULL values.
 * 
 */
public class JdbcValue
{
    /**
     * Getters test identity against this instance, not whether the held value is null.
     */
    public static JdbcValue NULL = new JdbcValue(null);

    private Object value;

    public static JdbcValue from(Object value)
    {
        // Null input yields the shared NULL instance, so identity checks against NULL hold.
        if (value == null)
        {
            return NULL;
        }
        else
        {
            return new JdbcValue(value);
        }
    }

    private JdbcValue(Object value)
    {
        this.value = value;
    }

    public Boolean getBoolean()
    {
        if (this == NULL)
            return null;
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof String)
            return Boolean.valueOf((String) value);
        return false;
    }

    public Long getLong()
    {
        if (this == NULL)
            return null;
        if (value instanceof Long)
            return (Long) value;
        // Doubles are rounded, not truncated: 2.5 gives 3 and -2.5 gives -2.
        if (value instanceof Double)
            return Math.round((Double) value);
        if (value instanceof Number)
            return ((Number) value).longValue();
        // Text such as "1.5" or "abc" makes Long.valueOf throw NumberFormatException.
        if (value instanceof String)
            return Long.valueOf((String) value);
        return 0L;
    }

    public Double getDouble()
    {
        if (this == NULL)
            return null;
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof String)
            return Double.valueOf((String) value);
        return 0.0;
    }

    public String getString()
    {
        if (this == NULL)
            return null;
        return String.valueOf(value);
    }

    public Object getValue()
    {
        if (this == NULL)
            return null;
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public Integer compare(Object o)
    {
        // Null instead of a number means a missing side, as in SQL comparisons with NULL.
        if (this == NULL || o == null || o == NULL || value == null || value == NULL)
            return null;
        Object thatValue = o;
        if (o instanceof JdbcValue)
        {
            // When this value is numeric, the other wrapper is read as a Double; if its text is
            // not numeric, getDouble throws and the string form is used.
            if (value instanceof Number)
            {
                try
                {
                    thatValue = ((JdbcValue) o).getDouble();
                }
                catch (NumberFormatException e)
                {
                    thatValue = ((JdbcValue) o).getString(); // not numeric, compare as string
                }
            }
            else
                thatValue = ((JdbcValue) o).getString();
            if (thatValue == null)
                return null;
        }
        // Example: Long 5 against a wrapper of "5.0" gives Double.compare(5.0, 5.0) = 0; against
        // "abc" it gives "5".compareTo("abc"), which is negative.
        if (value instanceof Number && thatValue instanceof Number)
        {
            double thisDouble = ((Number) value).doubleValue();
            double thatDouble = ((Number) thatValue).doubleValue();
            return Double.compare(thisDouble, thatDouble);
        }
        return String.valueOf(value).compareTo(String.valueOf(thatValue));
    }

    @Override
    public int hashCode()
    {
        if (value == null)
            return 0;
        return value.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        // A null held value matches a null argument here; after that, NULL on either side gives
        // false.
        if (value == o)
        {
            return true;
        }
        if (this == NULL || o == NULL || value == null || o == null)
        {
            return false;
        }
        Object thatValue = o;
        if (o instanceof JdbcValue)
        {
            thatValue = ((JdbcValue) o).value;
        }
        // A wrapper of Long 3 equals a raw Long 3 or a wrapper of one, but not Integer 3, since
        // Long.equals checks the type.
        return value.equals(thatValue);
    }

    @Override
    public String toString()
    {
        if (this == NULL)
        {
            return "null";
        }
        else
        {
            return String.valueOf(value);
        }
    }

}
