/*
 * Implements the read side of java.sql.ResultSet on top of two hooks a subclass fills in:
 * readObject, which yields the raw cell object of the current row, and getColumnIndex, which turns
 * a label into a 1-based index. The typed getters read through value() and getObject(), convert
 * the raw object by its runtime type or by parsing its text, and leave lastWasNull set so wasNull
 * answers for the latest read. Label-based getters resolve the label with findColumn, which
 * rejects a closed result set, then hand over to the index-based getter. Scrolling, updates,
 * streams and LOB access throw SQLFeatureNotSupportedException built by notSupported.
 */
package de.galvevel.jdbc.rest.base.abstrct;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Map;

/**
 * The base of all read-only, forward-only result sets of the drivers.
 * A subclass provides next(), getMetaData(), getColumnIndex() and the raw cell value by readObject();
 * the typed getters (by index and by label) are derived from getObject().
 */
public abstract class JdbcAbstractResultSet implements ResultSet {

	/** Is this result set closed? */
	private boolean closed;

	/** Was the last value read SQL NULL? */
	private boolean lastWasNull;

	/**
	 * Throws an exception if the result set is closed.
	 *
	 * @throws SQLException if the result set is closed
	 */
	protected void checkClosed() throws SQLException {
		// The flag is set by close() and nothing in this class clears it, so once closed every
		// call that passes through here fails; in this class that is findColumn and therefore
		// every label-based getter.
		if (closed) {
			throw new SQLException("Result set is closed");
		}
	}

	/**
	 * Maps a column label to its 1-based column index.
	 *
	 * @param columnLabel the column label
	 * @return the column index
	 * @throws SQLException if the column is unknown
	 */
	public abstract int getColumnIndex(String columnLabel) throws SQLException;

	/**
	 * Reads the raw value of a column of the current row.
	 *
	 * @param columnIndex the 1-based column index
	 * @return the value or null
	 * @throws SQLException if the column cannot be read
	 */
	protected Object readObject(int columnIndex) throws SQLException {
		// Default for subclasses that do not override it: since getObject(int) calls this, every
		// getter by index or label would then fail with SQLFeatureNotSupportedException carrying
		// the message readObject.
		throw new SQLFeatureNotSupportedException("readObject");
	}

	/**
	 * Single point where raw values enter the class; recording the null state here makes wasNull
	 * correct even for callers that use getObject directly instead of a typed getter.
	 */
	@Override
	public Object getObject(int columnIndex) throws SQLException {
		Object value = readObject(columnIndex);
		lastWasNull = value == null;
		return value;
	}

	/**
	 * Reads a value and remembers whether it was null.
	 */
	private Object value(int columnIndex) throws SQLException {
		// Going through getObject(int) rather than readObject means a subclass that overrides
		// getObject(int) also changes what every typed getter sees; the flag is set again from
		// that result so it matches the object actually converted.
		Object value = getObject(columnIndex);
		lastWasNull = value == null;
		return value;
	}

	/**
	 * Reads a numeric value; strings are parsed.
	 */
	private Number number(int columnIndex) throws SQLException {
		// Returns null for SQL NULL so each caller can pick its own default: the primitive getters
		// turn it into 0, getBigDecimal into null.
		Object value = value(columnIndex);
		if (value == null) {
			return null;
		}
		// Any Number subclass passes through untouched; narrowing to the requested primitive is
		// left to the caller, so a Long 300 read by getByte becomes 44 through byteValue().
		if (value instanceof Number) {
			return (Number) value;
		}
		// Booleans count as 1 or 0, so a true cell gives getInt 1 and getBigDecimal 1.
		if (value instanceof Boolean) {
			return (Boolean) value ? 1L : 0L;
		}
		// Any other object is parsed from its trimmed text, so the string " 12.50 " becomes
		// BigDecimal 12.50 and getInt then yields 12; text such as "abc" raises
		// NumberFormatException, rethrown below as SQLException with it as cause.
		try {
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new SQLException("Value \"" + value + "\" of column " + columnIndex + " is not a number", e);
		}
	}

	@Override
	public boolean wasNull() throws SQLException {
		// Reflects the most recent read through getObject(int) or value(); getObject(int, Class)
		// also reads this flag right after its typed getter to tell a real 0 or false from SQL
		// NULL.
		return lastWasNull;
	}

	@Override
	public void close() throws SQLException {
		// Only flips the flag; no other state is touched and nothing is released here.
		closed = true;
	}

	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}

	@Override
	public String getString(int columnIndex) throws SQLException {
		// Uses the raw object's toString, so numbers keep their own text form; for example a
		// BigDecimal with scale 2 holding 1.5 gives "1.50".
		Object value = value(columnIndex);
		return value == null ? null : value.toString();
	}

	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		// Checks the raw type in order: a Boolean is returned as is, and any Number is true when
		// its double value is not 0, so 2 and 0.5 give true and 0 gives false.
		Object value = value(columnIndex);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		// Everything else goes by trimmed text: "true" in any letter case or "1" give true, while
		// "yes", "0", any other text and SQL NULL give false without an error.
		return value != null && (Boolean.parseBoolean(value.toString().trim()) || "1".equals(value.toString().trim()));
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		// SQL NULL becomes 0, with wasNull() true; non-null values are narrowed by
		// Number.byteValue(), which for integral types keeps the low 8 bits and for a parsed
		// BigDecimal drops the fraction first.
		Number value = number(columnIndex);
		return value == null ? 0 : value.byteValue();
	}

	@Override
	public short getShort(int columnIndex) throws SQLException {
		// Same rule as getByte with 16 bits: null gives 0, and a Long 70000 comes back as 4464.
		Number value = number(columnIndex);
		return value == null ? 0 : value.shortValue();
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		// A parsed "3.9" becomes BigDecimal 3.9 and intValue() truncates it to 3; a Double 3.9
		// from the subclass also truncates toward zero to 3.
		Number value = number(columnIndex);
		return value == null ? 0 : value.intValue();
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		// Uses longValue(); as with the narrower getters, SQL NULL maps to 0, so the caller needs
		// wasNull() to tell it apart from a stored 0.
		Number value = number(columnIndex);
		return value == null ? 0 : value.longValue();
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		// A double is rounded to the nearest float here, so 0.1 read as float no longer equals the
		// double 0.1.
		Number value = number(columnIndex);
		return value == null ? 0 : value.floatValue();
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		// Parsed text yields a BigDecimal whose doubleValue() is the nearest double, so "0.1"
		// gives 0.1 and very long decimals lose digits.
		Number value = number(columnIndex);
		return value == null ? 0 : value.doubleValue();
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		// Rebuilds the result from the Number's toString, so a Double 0.1 yields BigDecimal 0.1
		// rather than the exact binary value of that double, and a Boolean true yields 1; unlike
		// the primitive getters, SQL NULL stays null.
		Number value = number(columnIndex);
		return value == null ? null : new BigDecimal(value.toString());
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		// Rounds half up after conversion: 2.345 with scale 2 gives 2.35, 2.5 with scale 0 gives
		// 3, and -2.5 with scale 0 gives -3 since HALF_UP rounds ties away from zero.
		BigDecimal value = getBigDecimal(columnIndex);
		return value == null ? null : value.setScale(scale, java.math.RoundingMode.HALF_UP);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		Object value = value(columnIndex);
		// A byte[] cell is handed back as the same array object; any other value becomes the bytes
		// of its toString in the platform default charset, so the bytes of a text cell depend on
		// the JVM's default encoding.
		return value == null ? null : value instanceof byte[] ? (byte[]) value : value.toString().getBytes();
	}

	@Override
	public Date getDate(int columnIndex) throws SQLException {
		// The checks run from exact type to text: a java.sql.Date or null is returned as is, then
		// LocalDate, LocalDateTime and Timestamp are cut down to their date.
		Object value = value(columnIndex);
		if (value == null || value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof LocalDate) {
			return Date.valueOf((LocalDate) value);
		}
		if (value instanceof LocalDateTime) {
			return Date.valueOf(((LocalDateTime) value).toLocalDate());
		}
		// Timestamp extends java.util.Date, not java.sql.Date, so it misses the first check and is
		// reduced here through its local date-time, which drops the time of day.
		if (value instanceof Timestamp) {
			return Date.valueOf(((Timestamp) value).toLocalDateTime().toLocalDate());
		}
		// Text is trimmed and cut at the first space or 'T', so both the JDBC form with a space
		// and the ISO form with 'T' keep only the leading yyyy-mm-dd part for Date.valueOf; text
		// that does not fit that pattern throws IllegalArgumentException, rethrown as
		// SQLException.
		try {
			return Date.valueOf(value.toString().trim().split("[ T]", 2)[0]);
		} catch (IllegalArgumentException e) {
			throw new SQLException("Value \"" + value + "\" of column " + columnIndex + " is not a date", e);
		}
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException {
		// Reads the raw value once to pick a path; the fall-back through getTimestamp below reads
		// the column a second time.
		Object raw = value(columnIndex);
		if (raw instanceof Time) {
			return (Time) raw;
		}
		// Time.valueOf(LocalTime) keeps hour, minute and second, so fractional seconds are lost.
		if (raw instanceof LocalTime) {
			return Time.valueOf((LocalTime) raw);
		}
		// A value without '-' is taken as a bare time of day and parsed as ISO LocalTime, for
		// example "13:05" or "13:05:30"; text with a '-' is treated as holding a date and left to
		// the timestamp path.
		if (raw != null && raw.toString().indexOf('-') < 0) {
			try {
				return Time.valueOf(LocalTime.parse(raw.toString().trim()));
			} catch (DateTimeParseException e) {
				throw new SQLException("Value \"" + raw + "\" of column " + columnIndex + " is not a time", e);
			}
		}
		// Covers null, LocalDateTime, Timestamp and dated text; the Time is built from the full
		// epoch milliseconds, so its date component survives internally even though toString shows
		// only the time.
		Timestamp value = getTimestamp(columnIndex);
		return value == null ? null : new Time(value.getTime());
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		// Timestamp, LocalDateTime and LocalDate are unrelated types, so the order of these checks
		// does not change the outcome; a LocalDate is taken at midnight of its day, interpreted in
		// the JVM default time zone.
		Object value = value(columnIndex);
		if (value == null || value instanceof Timestamp) {
			return (Timestamp) value;
		}
		if (value instanceof LocalDateTime) {
			return Timestamp.valueOf((LocalDateTime) value);
		}
		if (value instanceof LocalDate) {
			return Timestamp.valueOf(((LocalDate) value).atStartOfDay());
		}
		// Text is trimmed and every 'T' becomes a space so ISO text like "yyyy-mm-ddThh:mm:ss"
		// meets the JDBC escape form that Timestamp.valueOf needs; that form needs the seconds, so
		// text ending at minutes fails and is rethrown as SQLException.
		try {
			return Timestamp.valueOf(value.toString().trim().replace('T', ' '));
		} catch (IllegalArgumentException e) {
			throw new SQLException("Value \"" + value + "\" of column " + columnIndex + " is not a timestamp", e);
		}
	}

	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		// The Calendar is ignored; the result equals getDate(columnIndex), so values are
		// interpreted in the JVM default time zone whatever zone the calendar carries.
		return getDate(columnIndex);
	}

	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		// Calendar ignored here as well; the result is exactly that of getTime(columnIndex).
		return getTime(columnIndex);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		// Calendar ignored here as well; the result is exactly that of getTimestamp(columnIndex).
		return getTimestamp(columnIndex);
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		// Dispatches on exact class equality, so Long.class is matched but long.class is not and
		// falls to the raw getObject at the end.
		Object value;
		if (type == String.class) {
			value = getString(columnIndex);
		} else if (type == Long.class) {
			value = getLong(columnIndex);
		} else if (type == Integer.class) {
			value = getInt(columnIndex);
		} else if (type == Double.class) {
			value = getDouble(columnIndex);
		} else if (type == Boolean.class) {
			value = getBoolean(columnIndex);
		} else if (type == BigDecimal.class) {
			value = getBigDecimal(columnIndex);
		} else if (type == Date.class) {
			value = getDate(columnIndex);
		} else if (type == Timestamp.class) {
			value = getTimestamp(columnIndex);
		} else {
			// Any other type, such as Float.class, Short.class, Time.class or LocalDate.class,
			// gets the raw object, and type.cast below throws ClassCastException if that object is
			// not of the type, for example a Double cell read as Float.
			value = getObject(columnIndex);
		}
		// The primitive getters return 0 or false for SQL NULL, so the flag they left behind is
		// what turns a NULL Integer request into null instead of 0; non-null results are cast to
		// the requested class.
		return lastWasNull ? null : type.cast(value);
	}

	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		// The type map is ignored; custom type mapping has no effect and the raw object is
		// returned.
		return getObject(columnIndex);
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException {
		// Label lookups fail once the result set is closed; the mapping itself, including how
		// unknown labels are reported, belongs to the subclass's getColumnIndex.
		checkClosed();
		return getColumnIndex(columnLabel);
	}

	@Override
	public String getString(String columnLabel) throws SQLException {
		// Each label-based getter below resolves the label through findColumn and forwards to its
		// index-based twin, so conversions, null handling and wasNull behave identically for both
		// forms.
		return getString(findColumn(columnLabel));
	}

	@Override
	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	@Override
	public byte getByte(String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	@Override
	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	@Override
	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	@Override
	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		// The scale is passed through unchanged, so rounding is HALF_UP as in the index form.
		return getBigDecimal(findColumn(columnLabel), scale);
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	@Override
	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	@Override
	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	@Override
	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		// As with the index form, the Calendar is dropped before delegation.
		return getDate(findColumn(columnLabel));
	}

	@Override
	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	@Override
	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		// NULL detection through lastWasNull happens in the index form, after findColumn has
		// resolved the label.
		return getObject(findColumn(columnLabel), type);
	}

	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		// The map argument is discarded here too; this is the same as getObject(columnLabel).
		return getObject(findColumn(columnLabel));
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		// No warnings are collected by this class, so this returns null even after a conversion
		// fails; failures surface as SQLException instead.
		return null;
	}

	@Override
	public void clearWarnings() throws SQLException {
		// no warnings are kept
	}

	@Override
	public Statement getStatement() throws SQLException {
		// No owning statement is kept in this class, so callers get null here.
		return null;
	}

	@Override
	public int getType() throws SQLException {
		// Fixed characteristics: these match the scrolling and update methods below, which throw
		// instead of moving or changing rows.
		return TYPE_FORWARD_ONLY;
	}

	@Override
	public int getConcurrency() throws SQLException {
		return CONCUR_READ_ONLY;
	}

	@Override
	public int getHoldability() throws SQLException {
		// Holdability is reported as a constant; nothing in this class acts on commits.
		return CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return FETCH_FORWARD;
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		// Asking for the direction already in use is a no-op; FETCH_REVERSE or FETCH_UNKNOWN
		// throws SQLFeatureNotSupportedException.
		if (direction != FETCH_FORWARD) {
			throw notSupported("setFetchDirection");
		}
	}

	@Override
	public int getFetchSize() throws SQLException {
		// Reports 0 regardless of setFetchSize, since that hint is not stored; setFetchSize(100)
		// followed by getFetchSize() still gives 0.
		return 0;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		// the fetch size is a hint only
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Succeeds for any interface or class this object is an instance of, such as ResultSet,
		// this abstract class or the concrete subclass; no wrapped delegate exists, so every other
		// type is refused.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw notSupported("unwrap");
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Answers with the same test as unwrap, so it is true exactly when unwrap would return
		// instead of throwing.
		return iface.isInstance(this);
	}

	/**
	 * Creates the exception for a method a read-only, forward-only result set does not support.
	 *
	 * @param method the name of the method
	 * @return the exception to throw
	 */
	protected SQLFeatureNotSupportedException notSupported(String method) {
		// The name is prefixed with the interface name, so notSupported("getBlob") yields the
		// message "ResultSet.getBlob is not supported"; callers throw the returned exception
		// themselves.
		return new SQLFeatureNotSupportedException("ResultSet." + method + " is not supported");
	}

	/* --- Not supported: scrolling, updates, streams and LOBs --- */

	@Override public InputStream getAsciiStream(int columnIndex) throws SQLException { throw notSupported("getAsciiStream"); }
	/**
	 * Stream-valued reads are refused; the same column content remains reachable through getString
	 * or getBytes, which work on the raw value.
	 */
	@Override @Deprecated public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw notSupported("getUnicodeStream"); }
	@Override public InputStream getBinaryStream(int columnIndex) throws SQLException { throw notSupported("getBinaryStream"); }
	@Override public InputStream getAsciiStream(String columnLabel) throws SQLException { throw notSupported("getAsciiStream"); }
	@Override @Deprecated public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw notSupported("getUnicodeStream"); }
	@Override public InputStream getBinaryStream(String columnLabel) throws SQLException { throw notSupported("getBinaryStream"); }
	/**
	 * No cursor name is available from this class.
	 */
	@Override public String getCursorName() throws SQLException { throw notSupported("getCursorName"); }
	@Override public Reader getCharacterStream(int columnIndex) throws SQLException { throw notSupported("getCharacterStream"); }
	@Override public Reader getCharacterStream(String columnLabel) throws SQLException { throw notSupported("getCharacterStream"); }
	/**
	 * Position queries throw even though they would not move the cursor; this class keeps no row
	 * position to report.
	 */
	@Override public boolean isBeforeFirst() throws SQLException { throw notSupported("isBeforeFirst"); }
	@Override public boolean isAfterLast() throws SQLException { throw notSupported("isAfterLast"); }
	@Override public boolean isFirst() throws SQLException { throw notSupported("isFirst"); }
	@Override public boolean isLast() throws SQLException { throw notSupported("isLast"); }
	/**
	 * Every repositioning method throws, matching TYPE_FORWARD_ONLY from getType.
	 */
	@Override public void beforeFirst() throws SQLException { throw notSupported("beforeFirst"); }
	@Override public void afterLast() throws SQLException { throw notSupported("afterLast"); }
	@Override public boolean first() throws SQLException { throw notSupported("first"); }
	@Override public boolean last() throws SQLException { throw notSupported("last"); }
	@Override public int getRow() throws SQLException { throw notSupported("getRow"); }
	@Override public boolean absolute(int row) throws SQLException { throw notSupported("absolute"); }
	@Override public boolean relative(int rows) throws SQLException { throw notSupported("relative"); }
	@Override public boolean previous() throws SQLException { throw notSupported("previous"); }
	/**
	 * Row-change detection throws as well, consistent with CONCUR_READ_ONLY from getConcurrency.
	 */
	@Override public boolean rowUpdated() throws SQLException { throw notSupported("rowUpdated"); }
	@Override public boolean rowInserted() throws SQLException { throw notSupported("rowInserted"); }
	@Override public boolean rowDeleted() throws SQLException { throw notSupported("rowDeleted"); }
	/**
	 * All update methods, by index and by label and for every value type, throw without touching
	 * the current row.
	 */
	@Override public void updateNull(int columnIndex) throws SQLException { throw notSupported("updateNull"); }
	@Override public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw notSupported("updateBoolean"); }
	@Override public void updateByte(int columnIndex, byte x) throws SQLException { throw notSupported("updateByte"); }
	@Override public void updateShort(int columnIndex, short x) throws SQLException { throw notSupported("updateShort"); }
	@Override public void updateInt(int columnIndex, int x) throws SQLException { throw notSupported("updateInt"); }
	@Override public void updateLong(int columnIndex, long x) throws SQLException { throw notSupported("updateLong"); }
	@Override public void updateFloat(int columnIndex, float x) throws SQLException { throw notSupported("updateFloat"); }
	@Override public void updateDouble(int columnIndex, double x) throws SQLException { throw notSupported("updateDouble"); }
	@Override public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw notSupported("updateBigDecimal"); }
	@Override public void updateString(int columnIndex, String x) throws SQLException { throw notSupported("updateString"); }
	@Override public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw notSupported("updateBytes"); }
	@Override public void updateDate(int columnIndex, Date x) throws SQLException { throw notSupported("updateDate"); }
	@Override public void updateTime(int columnIndex, Time x) throws SQLException { throw notSupported("updateTime"); }
	@Override public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw notSupported("updateTimestamp"); }
	@Override public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw notSupported("updateAsciiStream"); }
	@Override public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw notSupported("updateBinaryStream"); }
	@Override public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw notSupported("updateCharacterStream"); }
	@Override public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw notSupported("updateObject"); }
	@Override public void updateObject(int columnIndex, Object x) throws SQLException { throw notSupported("updateObject"); }
	@Override public void updateNull(String columnLabel) throws SQLException { throw notSupported("updateNull"); }
	@Override public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw notSupported("updateBoolean"); }
	@Override public void updateByte(String columnLabel, byte x) throws SQLException { throw notSupported("updateByte"); }
	@Override public void updateShort(String columnLabel, short x) throws SQLException { throw notSupported("updateShort"); }
	@Override public void updateInt(String columnLabel, int x) throws SQLException { throw notSupported("updateInt"); }
	@Override public void updateLong(String columnLabel, long x) throws SQLException { throw notSupported("updateLong"); }
	@Override public void updateFloat(String columnLabel, float x) throws SQLException { throw notSupported("updateFloat"); }
	@Override public void updateDouble(String columnLabel, double x) throws SQLException { throw notSupported("updateDouble"); }
	@Override public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw notSupported("updateBigDecimal"); }
	@Override public void updateString(String columnLabel, String x) throws SQLException { throw notSupported("updateString"); }
	@Override public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw notSupported("updateBytes"); }
	@Override public void updateDate(String columnLabel, Date x) throws SQLException { throw notSupported("updateDate"); }
	@Override public void updateTime(String columnLabel, Time x) throws SQLException { throw notSupported("updateTime"); }
	@Override public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw notSupported("updateTimestamp"); }
	@Override public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw notSupported("updateAsciiStream"); }
	@Override public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw notSupported("updateBinaryStream"); }
	@Override public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { throw notSupported("updateCharacterStream"); }
	@Override public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw notSupported("updateObject"); }
	@Override public void updateObject(String columnLabel, Object x) throws SQLException { throw notSupported("updateObject"); }
	/**
	 * Insert, update, delete and refresh of rows, and the insert-row cursor moves, are refused the
	 * same way.
	 */
	@Override public void insertRow() throws SQLException { throw notSupported("insertRow"); }
	@Override public void updateRow() throws SQLException { throw notSupported("updateRow"); }
	@Override public void deleteRow() throws SQLException { throw notSupported("deleteRow"); }
	@Override public void refreshRow() throws SQLException { throw notSupported("refreshRow"); }
	@Override public void cancelRowUpdates() throws SQLException { throw notSupported("cancelRowUpdates"); }
	@Override public void moveToInsertRow() throws SQLException { throw notSupported("moveToInsertRow"); }
	@Override public void moveToCurrentRow() throws SQLException { throw notSupported("moveToCurrentRow"); }
	/**
	 * Ref, Blob, Clob and Array access throws; values of such columns can still be read as raw
	 * objects through getObject or as text through getString.
	 */
	@Override public Ref getRef(int columnIndex) throws SQLException { throw notSupported("getRef"); }
	@Override public Blob getBlob(int columnIndex) throws SQLException { throw notSupported("getBlob"); }
	@Override public Clob getClob(int columnIndex) throws SQLException { throw notSupported("getClob"); }
	@Override public Array getArray(int columnIndex) throws SQLException { throw notSupported("getArray"); }
	@Override public Ref getRef(String columnLabel) throws SQLException { throw notSupported("getRef"); }
	@Override public Blob getBlob(String columnLabel) throws SQLException { throw notSupported("getBlob"); }
	@Override public Clob getClob(String columnLabel) throws SQLException { throw notSupported("getClob"); }
	@Override public Array getArray(String columnLabel) throws SQLException { throw notSupported("getArray"); }
	/**
	 * URL conversion is not attempted, even for text cells that would parse as one.
	 */
	@Override public URL getURL(int columnIndex) throws SQLException { throw notSupported("getURL"); }
	@Override public URL getURL(String columnLabel) throws SQLException { throw notSupported("getURL"); }
	@Override public void updateRef(int columnIndex, Ref x) throws SQLException { throw notSupported("updateRef"); }
	@Override public void updateRef(String columnLabel, Ref x) throws SQLException { throw notSupported("updateRef"); }
	@Override public void updateBlob(int columnIndex, Blob x) throws SQLException { throw notSupported("updateBlob"); }
	@Override public void updateBlob(String columnLabel, Blob x) throws SQLException { throw notSupported("updateBlob"); }
	@Override public void updateClob(int columnIndex, Clob x) throws SQLException { throw notSupported("updateClob"); }
	@Override public void updateClob(String columnLabel, Clob x) throws SQLException { throw notSupported("updateClob"); }
	@Override public void updateArray(int columnIndex, Array x) throws SQLException { throw notSupported("updateArray"); }
	@Override public void updateArray(String columnLabel, Array x) throws SQLException { throw notSupported("updateArray"); }
	/**
	 * RowId access, like SQLXML further below, is unsupported in both access forms.
	 */
	@Override public RowId getRowId(int columnIndex) throws SQLException { throw notSupported("getRowId"); }
	@Override public RowId getRowId(String columnLabel) throws SQLException { throw notSupported("getRowId"); }
	@Override public void updateRowId(int columnIndex, RowId x) throws SQLException { throw notSupported("updateRowId"); }
	@Override public void updateRowId(String columnLabel, RowId x) throws SQLException { throw notSupported("updateRowId"); }
	@Override public void updateNString(int columnIndex, String nString) throws SQLException { throw notSupported("updateNString"); }
	@Override public void updateNString(String columnLabel, String nString) throws SQLException { throw notSupported("updateNString"); }
	@Override public void updateNClob(int columnIndex, NClob nClob) throws SQLException { throw notSupported("updateNClob"); }
	@Override public void updateNClob(String columnLabel, NClob nClob) throws SQLException { throw notSupported("updateNClob"); }
	@Override public NClob getNClob(int columnIndex) throws SQLException { throw notSupported("getNClob"); }
	@Override public NClob getNClob(String columnLabel) throws SQLException { throw notSupported("getNClob"); }
	@Override public SQLXML getSQLXML(int columnIndex) throws SQLException { throw notSupported("getSQLXML"); }
	@Override public SQLXML getSQLXML(String columnLabel) throws SQLException { throw notSupported("getSQLXML"); }
	@Override public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { throw notSupported("updateSQLXML"); }
	@Override public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { throw notSupported("updateSQLXML"); }
	/**
	 * N-strings are the exception in this block: they map straight to getString, so the same
	 * toString conversion and null handling apply.
	 */
	@Override public String getNString(int columnIndex) throws SQLException { return getString(columnIndex); }
	/**
	 * The label form goes through getString(String) and thereby findColumn, so it also fails on a
	 * closed result set.
	 */
	@Override public String getNString(String columnLabel) throws SQLException { return getString(columnLabel); }
	/**
	 * National character streams are refused like the other Reader-based reads.
	 */
	@Override public Reader getNCharacterStream(int columnIndex) throws SQLException { throw notSupported("getNCharacterStream"); }
	@Override public Reader getNCharacterStream(String columnLabel) throws SQLException { throw notSupported("getNCharacterStream"); }
	/**
	 * The long-length and no-length overloads of the stream and LOB updates below behave like the
	 * int-length ones: each throws at once without reading from the given stream or reader.
	 */
	@Override public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw notSupported("updateNCharacterStream"); }
	@Override public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw notSupported("updateNCharacterStream"); }
	@Override public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw notSupported("updateAsciiStream"); }
	@Override public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw notSupported("updateBinaryStream"); }
	@Override public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw notSupported("updateCharacterStream"); }
	@Override public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw notSupported("updateAsciiStream"); }
	@Override public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw notSupported("updateBinaryStream"); }
	@Override public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw notSupported("updateCharacterStream"); }
	@Override public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { throw notSupported("updateBlob"); }
	@Override public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { throw notSupported("updateBlob"); }
	@Override public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw notSupported("updateClob"); }
	@Override public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw notSupported("updateClob"); }
	@Override public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw notSupported("updateNClob"); }
	@Override public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw notSupported("updateNClob"); }
	@Override public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw notSupported("updateNCharacterStream"); }
	@Override public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { throw notSupported("updateNCharacterStream"); }
	@Override public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw notSupported("updateAsciiStream"); }
	@Override public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw notSupported("updateBinaryStream"); }
	@Override public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw notSupported("updateCharacterStream"); }
	@Override public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw notSupported("updateAsciiStream"); }
	@Override public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw notSupported("updateBinaryStream"); }
	@Override public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { throw notSupported("updateCharacterStream"); }
	@Override public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { throw notSupported("updateBlob"); }
	@Override public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { throw notSupported("updateBlob"); }
	@Override public void updateClob(int columnIndex, Reader reader) throws SQLException { throw notSupported("updateClob"); }
	@Override public void updateClob(String columnLabel, Reader reader) throws SQLException { throw notSupported("updateClob"); }
	@Override public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw notSupported("updateNClob"); }
	/**
	 * Last of the no-length overloads; as everywhere in this block, the Reader argument is never
	 * read.
	 */
	@Override public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw notSupported("updateNClob"); }
}
