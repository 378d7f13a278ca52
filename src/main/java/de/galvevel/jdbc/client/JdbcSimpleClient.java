/*
 * Runs an interactive JDBC console: it first runs each command file named on the command line,
 * then reads commands from standard input until quit or end of input. handleCommands collects
 * input lines, strips -- comments while tracking quotes across lines, and re-parses the whole
 * buffer with the SqlClient grammar after every line. A parse that reaches end of input keeps the
 * buffer growing; a complete statement is sent to one handler per command. All handlers share the
 * single open Connection, the column delimiter and lastException, which every caught failure
 * overwrites so that trace can print it.
 */
package de.galvevel.jdbc.client;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CodePointCharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import de.galvevel.jdbc.rest.base.sql.SqlClientLexer;
import de.galvevel.jdbc.rest.base.sql.SqlClientParser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;

public class JdbcSimpleClient {
	// Private constants
	private static final String CLIENT_NAME = "Simple jdbc client";

	private static final String CLIENT_VERSION = "5.4";

	private static final String ERROR_QUERY = "Sorry, an error occured when running your query: %s";

	private static final String SUCCESS_UPDATE = "%d row(s) affected.";

	private static final String HELP_TEXT = "Welcome to simple jdbc client (%s, %s)."
			+ "\n\nThe following commands are available" + "\n\n\tconnect .... opens a new jdbc connection using a jdbc url"
			+ "\n\tload ....... loads a jdbc driver by class name" + "\n\tquit ....... exits this client"
			+ "\n\thelp ....... shows this help" + "\n\trun ........ runs a command file" + "\n\tselect ..... executes a query via the connection"
			+ "\n\tinsert ..... executes an insert via the connection" + "\n\tupdate ..... executes an update via the connection"
			+ "\n\tdelete ..... executes a delete via the connection" + "\n\tstatus ..... shows current status"
			+ "\n\tdetails .... shows details about current connection"
			+ "\n\tdelim ...... shows or sets the column delimiter for query results" + "\n\ttrace ...... shows last stack trace"
			+ "\n\tinfo ....... shows version and build information" + "\n\techo ....... prints the rest of the line"
			+ "\n\nExamples:"
			+ "\n\n\tload 'de.galvevel.jdbc.csv.CsvDriver'" + "\n \t... loads the CsvDriver" + "\n\n\tconnect 'jdbc:csv:'"
			+ "\n\t... opens a jdbc Csv connection" + "\n\tconnect 'jdbc:postgresql://pgserver/schema|user=myuser,password=secret'"
			+ "\n\t... opens a jdbc Postgresql connection"
			+ "\n\t... optional properties separated from url by '|', multiple properties separated by ','"
			+ "\n\tconnect 'jdbc:ldap://localhost:389/dc=example,dc=com|bindDN=\"cn=admin,dc=example,dc=com\",password=admin'"
			+ "\n\t... opens an ldap jdbc connection" + "\n\t... values with commas must be enclosed in double quotes"
			+ "\n\n\tselect a,b from table columns(a,b,c) ;"
			+ "\n\t... executes a sql query (note the trailing semicolon)"
			+ "\n\n\tinsert into table (a,b) values (1,2) ;\n\tupdate table set a=1 where b=2 ;\n\tdelete from table where a=1 ;"
			+ "\n\t... execute sql modifications (note the trailing semicolon)" + "\n\n\thelp" + "\n\t... displays this help"
			+ "\n\n\trun 'cmdfile'" + "\n\t... runs a command file loaded from disk" + "\n\n\tstatus"
			+ "\n\t... shows the status of drivers and connections" + "\n\n\ttrace" + "\n\t... shows the stack trace of the last error"
			+ "\n\t\tinfo" + "\n\t... shows version and build information" + "\n\t\techo 'Hello'" + "\n\t... prints Hello"
			+ "\n\techo Hello World" + "\n\t... prints Hello World" + "\n\n\t-- this is a comment and is ignored"
			+ "\n\techo Hello -- trailing comments are ignored outside of quotes" + "\n\n\tquit" + "\n\t... exits the program"
			+ "\n\nYou can invoke the program with one or more command files that will be executed on program start."
			+ "\nThis allows you to execute some set up commands like loading a Jdbc driver or opening a Jdbc connection";

	/**
	 * Format used when the driver's own getDriverInfo method could be called by reflection.
	 */
	private static final String DATASQILL_DRIVER = "Driver: %s";

	/**
	 * Fallback format: driver class name plus the major and minor version reported by the Driver
	 * interface.
	 */
	private static final String DRIVER = "Driver: %s, %d.%d";

	private static final String DRIVER_LIST = "I have found the following drivers:";

	private static final String MISSING_CONNECTION = "No connection established, please connect to a database first.";

	private static final String CONNECTION_DETAILS = "I have found the following connection details:"
			+ "\n\tdatabaseProductName ...... %s" + "\n\tdatabaseProductVersion ... %s" + "\n\tdatabaseMajorVersion ..... %d"
			+ "\n\tdatabaseMinorVersion ..... %d" + "\n\tjdbcMajorVersion ......... %d" + "\n\tjdbcMinorVersion ......... %d"
			+ "\n\tuserName ................. %s";

	private static final String ERROR_NO_CONNECTION = "Sorry, you must open a connection first.";

	private static final String ERROR_OPENING_CONNECTION = "Sorry, I could not create a connection for you: \"%s\".";

	private static final String ERROR_READING = "Sorry, I could not read from connection: %s.";

	private static final String ERROR_LOADING_DRIVER = "Sorry, I could not load the driver for you: Class not found \"%s\".";

	private static final String ERROR_READING_COMMANDFILE = "Sorry, I could not read from command file: \"%s\".";

	private static final String SUCCESS_LOADING_DRIVER = "Driver \"%s\" loaded successfully.";

	private static final String SUCCESS_OPENING_CONNECTION = "Connection successfully opened.";

	private static final String STATUS_CONNECTED = "Your current connection is:\n\t%s";

	private static final String NONE = "--- none ---";

	private static final String GOOD_BYE = "It was a pleasure working with you. Good bye ...";

	private static final String PARAMETER_MISSING_DRIVER = "Sorry, I am missing the driver class, usage \"load <driver-class>\"";

	private static final String PARAMTER_MISSING_URL = "Sorry, I am missing the url, usage \"connect <url>\"";

	private static final String PARAMETER_MISSING_FILE = "Sorry, I am missing the file name, usage \"run <file-name>\"";

	private static final String UNKNOWN_CMD = "Sorry, I cannot understand \n%s\nTry help to get help.";

	/**
	 * Printed when the connect literal contains more than one '|' separator.
	 */
	private static final String PARAMETER_TOO_MANY_TOKENS = "Sorry, too many tokens found in connect string, usage connect 'url|user=myuser,password=secret'.";

	// Private members
	private Connection connection;

	/**
	 * Holds the most recent exception caught by any handler. It is overwritten on each failure,
	 * never cleared, and printed by trace.
	 */
	private Exception lastException;

	/**
	 * Command file names from the command line, run in order by exec before standard input is
	 * read.
	 */
	private String[] args;

	/**
	 * An empty value selects aligned columns with a dashed underline. Any other value joins row
	 * values with it and drops the underline.
	 */
	private String delimiter;

	public JdbcSimpleClient(final String[] args) {
		this.args = args;

		delimiter = "";
	}

	/**
	 * An IOException while reading standard input is not caught and ends the program.
	 */
	public static void main(final String[] args) throws IOException {
		new JdbcSimpleClient(args).exec();
	}

	/**
	 * Command files run non-interactively, so their lines are echoed. A file that cannot be opened
	 * is reported and the next file still runs. A quit inside a file ends the whole process.
	 */
	public void exec() throws IOException {
		System.out.println(CLIENT_NAME + ", " + CLIENT_VERSION);

		// handle command files
		for (String fileName : args) {
			handleCommandFile(fileName);
		}

		// handle commands from stdin
		InputStreamReader isr = new InputStreamReader(System.in);
		BufferedReader br = new BufferedReader(isr);

		handleCommands(br, true);
	}

	/**
	 * Package-visible entry that processes a reader as non-interactive input, without the banner
	 * and without the argument files.
	 */
	void execCommands(BufferedReader br) throws IOException {
		handleCommands(br, false);
	}

	/**
	 * Both an open failure and a read failure land in the catch, which stores the exception.
	 * Nested run commands reach this method again, so command files can recurse.
	 */
	private void handleCommandFile(final String fileName) {
		try (FileReader fr = new FileReader(fileName); BufferedReader br = new BufferedReader(fr);) {
			handleCommands(br, false);
		} catch (IOException e) {
			lastException = e;
			String msg = String.format(ERROR_READING_COMMANDFILE, e.getMessage());
			System.out.println(msg);
		}
	}

	/**
	 * The loop keeps sb (text of the unfinished statement) and lineState (whether a quote is still
	 * open) in step. Both are reset together whenever a statement is consumed or rejected.
	 */
	private void handleCommands(final BufferedReader br, final boolean interactive) throws IOException {
		StringBuilder sb = new StringBuilder();
		LineReadState lineState = new LineReadState();

		while (true) {
			if (interactive) {
				// Shows "> " for a new statement and "  - " as a continuation prompt while sb
				// holds part of a statement.
				if (sb.length() == 0) {
					System.out.print("> ");
				} else {
					System.out.print("  - ");
				}
			}

			// read input and handle commands

			String line = br.readLine();
			// End of input ends the loop. Any unfinished statement still in sb is dropped without
			// a message.
			if (line == null) {
				break;
			}

			// Blank lines are skipped before the echo, so they are neither printed nor counted as
			// part of a statement.
			if (line.trim().length() == 0) {
				continue;
			}
			// In files the raw line is echoed, including any comment, so the output shows what is
			// being run.
			if (!interactive) {
				System.out.println(line);
			}

			// lineState carries an open quote over from earlier lines, so a "--" inside a string
			// that spans lines is not treated as a comment. Lines that are only a comment are
			// skipped.
			String stripped = stripLineComment(line, lineState);
			if (stripped.trim().length() == 0) {
				continue;
			}

			// readLine drops the line break, so it is added back to keep tokens from adjacent
			// lines apart.
			sb.append(stripped);
			sb.append("\n");

			// The whole buffer is lexed and parsed again on each line, so the work grows with the
			// length of a multi-line statement.
			CodePointCharStream charStream = CharStreams.fromString(sb.toString());
			SqlClientLexer lexer = new SqlClientLexer(charStream);
			CommonTokenStream tokens = new CommonTokenStream(lexer);

			SqlClientParser parser = new SqlClientParser(tokens);
			// The default console listener is replaced, so syntax errors reach this loop through
			// JdbcClientErrorListener instead of being printed by ANTLR.
			parser.removeErrorListeners();
			parser.addErrorListener(new JdbcClientErrorListener());

			// Without a replacement listener, lexer errors are no longer printed to the console.
			lexer.removeErrorListeners();

			try {
				// A successful parse consumes the buffer. Buffer and quote state are reset before
				// dispatch, so the next line starts a new statement whatever the handler does.
				SqlClientParser.StatementContext statement = parser.statement();
				sb = new StringBuilder();
				lineState.reset();

				// Tokens are checked in a fixed order, and the first one found selects the
				// handler.
				SqlClientParser.CommandContext command = statement.command();
				if (command.CONNECT() != null) {
					connect(command);
					continue;
				}

				if (command.LOAD() != null) {
					load(command);
					continue;
				}

				// exit ends the JVM, so this continue is never reached.
				if (command.QUIT() != null) {
					exit();
					continue;
				}

				if (command.HELP() != null) {
					help();
					continue;
				}

				if (command.RUN() != null) {
					run(command);
					continue;
				}

				if (command.SELECT() != null) {
					select(command);
					continue;
				}

				if (command.INSERT() != null || command.UPDATE() != null || command.DELETE() != null) {
					update(command);
					continue;
				}

				if (command.STATUS() != null) {
					status();
					continue;
				}

				if (command.DETAILS() != null) {
					details();
					continue;
				}

				if (command.DELIM() != null) {
					delim(command);
					continue;
				}

				if (command.TRACE() != null) {
					trace();
					continue;
				}

				if (command.INFO() != null) {
					info();
					continue;
				}

				if (command.ECHO() != null) {
					echo(command);
					continue;
				}

				// Prints the parsed text of the command that was not understood, then discards the
				// buffer.
				if (command.UNKNOWN() != null) {
					String msg = String.format(UNKNOWN_CMD, command.getText());
					System.out.println(msg);
					sb = new StringBuilder();
					lineState.reset();
				}
			} catch (ParseCancellationException e) {
				// A message about mismatched '<EOF>' means the input ended before the statement
				// was complete, for example "select a from t" without the semicolon. Buffer and
				// quote state are kept so the next line is appended. Any other syntax error is
				// printed and the buffer is discarded.
				String msg = e.getMessage();
				if (msg != null && msg.contains("mismatched input '<EOF>'")) {
					continue;
				}

				System.out.println(msg);
				sb = new StringBuilder();
				lineState.reset();

			}
		}
	}

	// CONNECT
	private void connect(final SqlClientParser.CommandContext command) {
		// handle a connect command
		try {
			// LITERAL_STRING is the quoted argument as typed. The regex below removes only the
			// first and last single quote, so doubled quotes inside stay doubled.
			String connectString = command.LITERAL_STRING().getText();

			// Escaping works by replacing single with two single quotes
			// when using single quotes, we need to remove them
			// since the parser has created the LITERAL_STRING() object as a manifestation
			// of 'foo''bar'

			connectString = connectString.replaceAll("'$|^'", "");

			// connectString contains the plain string parameter, no quotes

			// url and optional properties are separated by '|'
			String[] tokens = connectString.split("\\|");

			// split drops trailing empty strings. An argument of just '|' therefore gives no
			// tokens, and 'url|' gives only the url.
			if (tokens.length == 0) {
				System.out.println(PARAMTER_MISSING_URL);
				return;
			}
			// For example 'a|b|c' gives three tokens and is rejected. A '|' cannot appear inside a
			// property value.
			if (tokens.length > 2) {
				System.out.println(PARAMETER_TOO_MANY_TOKENS);
				return;
			}

			// first token contains only the plain url
			String url = tokens[0];

			// properties are given as key=value pairs separated by ','
			Properties props = new Properties();

			// For example 'jdbc:x:db|user=u,password=p' gives url jdbc:x:db and the properties
			// user=u and password=p.
			if (tokens.length > 1) {
				String propertyString = tokens[1];
				parseProperties(propertyString, props);
			}

			// DriverManager picks a registered driver that accepts the url. If it throws, the
			// field keeps the earlier connection.
			connection = DriverManager.getConnection(url, props);

			System.out.println(SUCCESS_OPENING_CONNECTION);
		} catch (SQLException e) {
			lastException = e;
			String msg = String.format(ERROR_OPENING_CONNECTION, e.getMessage());
			System.out.println(msg);
		}
	}

	/**
	 * Parse a properties string and populate a Properties object. Handles quoted values for
	 * properties that contain commas. Values in double quotes will not be split on commas.
	 */
	private void parseProperties(final String propertyString, final Properties props) {
		// Splits on commas outside double quotes and hands each piece to parseKeyValuePair.
		StringBuilder currentPair = new StringBuilder();
		boolean inQuotes = false;

		for (int i = 0; i < propertyString.length(); i++) {
			char c = propertyString.charAt(i);

			// Quote characters are kept in the pair so parseKeyValuePair can strip them later.
			// Toggling inQuotes keeps commas between quotes inside the value, so
			// bindDN="cn=a,dc=b",password=x gives two pairs.
			if (c == '"') {
				inQuotes = !inQuotes;
				currentPair.append(c);
			} else if (c == ',' && !inQuotes) {
				// End of a property key-value pair
				parseKeyValuePair(currentPair.toString(), props);
				// A new builder starts the next pair. An empty segment such as the one between
				// ",," is still passed on and reported as invalid.
				currentPair = new StringBuilder();
			} else {
				currentPair.append(c);
			}
		}

		// Don't forget the last pair
		if (currentPair.length() > 0) {
			// A trailing comma leaves the builder empty, and no empty pair is added.
			parseKeyValuePair(currentPair.toString(), props);
		}
	}

	/**
	 * Parse a single key-value pair and add it to the Properties object. Strips surrounding quotes
	 * from the value if present.
	 */
	private void parseKeyValuePair(final String pair, final Properties props) {
		// A limit of 2 keeps later '=' signs in the value: "a=b=c" gives key a and value b=c.
		String[] keyValue = pair.split("=", 2);

		// A pair without '=' is reported on standard error and skipped, and the other pairs are
		// still set.
		if (keyValue.length != 2) {
			System.err.println("Ignored invalid key value pair " + (keyValue.length > 0 ? keyValue[0] : ""));
			return;
		}

		String key = keyValue[0].trim();
		String value = keyValue[1].trim();

		// Strip surrounding quotes from value if present
		if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
			// Quotes are removed only when they enclose the whole trimmed value. Quotes inside the
			// value stay.
			value = value.substring(1, value.length() - 1);
		}

		// A repeated key overwrites the earlier value.
		props.setProperty(key, value);
	}

	// QUIT
	private void exit() {
		// The close error is only reported, and the process still exits with status 0.
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			lastException = e;
			String msg = String.format(ERROR_OPENING_CONNECTION, e.getMessage());
			System.out.println(msg);
		}
		System.out.println(GOOD_BYE);
		System.exit(0);
	}

	// LOAD
	private void load(final SqlClientParser.CommandContext command) {
		// Class.forName loads and initializes the class, which lets a JDBC driver register itself
		// with DriverManager.
		try {
			String driverClassName = command.LITERAL_STRING().getText();

			// Escaping works by replacing single with two single quotes
			// when using single quotes, we need to remove them
			// since the parser has created the LITERAL_STRING() object as a manifestation
			// of 'foo''bar'

			driverClassName = driverClassName.replaceAll("'$|^'", "");

			if (driverClassName == null || driverClassName.trim().length() == 0) {
				System.out.println(PARAMETER_MISSING_DRIVER);
			}
			// driver string contains only the plain driver class name
			Class.forName(driverClassName);
			String msg = String.format(SUCCESS_LOADING_DRIVER, driverClassName);
			System.out.println(msg);
		} catch (ClassNotFoundException e) {
			lastException = e;
			String msg = String.format(ERROR_LOADING_DRIVER, e.getMessage());
			System.out.println(msg);
		}
	}

	// HELP
	private void help() {
		String msg = String.format(HELP_TEXT, CLIENT_NAME, CLIENT_VERSION);
		System.out.println(msg);
	}

	/** ECHO - prints out the remaining text of the line */
	private void echo(final SqlClientParser.CommandContext command) {
		// substring(4) drops the four letters of the command word, and trim removes the spaces
		// after it.
		String text = command.ECHO().getText();
		String payload = text.substring(4).trim();
		System.out.println(echoText(payload));
	}

	/**
	 * Text payload after {@code echo}: a single-quoted literal is unquoted (doubled quotes become
	 * one); otherwise the rest of the line is printed as typed.
	 */
	private static String echoText(final String payload) {
		// Only a payload that starts with a quote is unquoted. Examples: 'it''s' gives it's; 'a'b
		// has text after the closing quote and is returned raw; 'abc has no closing quote and is
		// also returned raw.
		if (payload.length() >= 2 && payload.charAt(0) == '\'') {
			StringBuilder value = new StringBuilder();
			for (int i = 1; i < payload.length(); i++) {
				char c = payload.charAt(i);
				if (c == '\'') {
					if (i + 1 < payload.length() && payload.charAt(i + 1) == '\'') {
						value.append('\'');
						i++;
					} else if (i == payload.length() - 1) {
						// The closing quote is the last character, so the collected text is the
						// whole result.
						return value.toString();
					} else {
						return payload;
					}
				} else {
					value.append(c);
				}
			}
			// No closing quote — fall back to raw payload
		}
		return payload;
	}

	/** Cross-line quote state for stdin and command files (SQL strings may span lines). */
	private static final class LineReadState {
		/**
		 * True while a single-quoted string opened on this or an earlier line is still open.
		 */
		private boolean inSingleQuote;

		/**
		 * Same as inSingleQuote, for double-quoted strings.
		 */
		private boolean inDoubleQuote;

		/**
		 * Called whenever the buffer is discarded or consumed, so a quote left open in a rejected
		 * statement does not carry into the next one.
		 */
		private void reset() {
			inSingleQuote = false;
			inDoubleQuote = false;
		}
	}

	/**
	 * Removes a trailing {@code --} comment when the comment starts outside of a quoted string.
	 *
	 * @param line line to process
	 * @param state quote tracking, advanced when characters outside a comment are consumed
	 */
	private static String stripLineComment(final String line, final LineReadState state) {
		// Copies characters up to a "--" that lies outside quotes, updating the shared quote state
		// as it goes.
		StringBuilder out = new StringBuilder();

		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);

			// Inside quotes everything is copied, including "--". A doubled quote is an escaped
			// quote: both characters are copied and the string stays open.
			if (state.inSingleQuote) {
				out.append(c);
				if (c == '\'') {
					if (i + 1 < line.length() && line.charAt(i + 1) == '\'') {
						out.append('\'');
						i++;
					} else {
						state.inSingleQuote = false;
					}
				}
			} else if (state.inDoubleQuote) {
				out.append(c);
				if (c == '"') {
					if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
						out.append('"');
						i++;
					} else {
						state.inDoubleQuote = false;
					}
				}
			} else {
				// A "--" outside quotes drops the rest of the line. "echo Hello -- note" becomes
				// "echo Hello ".
				if (c == '-' && i + 1 < line.length() && line.charAt(i + 1) == '-') {
					break;
				}

				out.append(c);
				// The opening quote is copied and recorded. The state outlives the line if the
				// quote is not closed on it.
				if (c == '\'') {
					state.inSingleQuote = true;
				} else if (c == '"') {
					state.inDoubleQuote = true;
				}
			}
		}

		return out.toString();
	}

	// INFO
	private void info() {
		// Prints fixed build details, then the location this class was loaded from.
		System.out.println("name: sqlclient");
		System.out.println("version: 5.4");
		System.out.println("vendor: Example Vendor Ltd");
		System.out.println("git datetime: 2026-10-16 14:58:24");
		System.out.println("git hash: ff70ee5b2ce1e6cc9fd09e62d5bffe2d1e941756");
		System.out.println("git branch: ");
		System.out.println("jar file: " + getJarFilePath());
	}

	/**
	 * Looks up the URL of this class's own .class file. A jar URL has the form
	 * jar:file:/dir/app.jar!/pkg/Cls.class; cutting the "jar:file:" prefix and everything from '!'
	 * leaves /dir/app.jar.
	 */
	private String getJarFilePath() {
		try {
			Class<?> mainClass = getClass();
			String className = mainClass.getSimpleName() + ".class";
			String classPath = mainClass.getResource(className).toString();

			if (classPath.startsWith("jar:")) {
				String jarPath = classPath.substring("jar:file:".length());
				int exclamationIndex = jarPath.indexOf("!");
				if (exclamationIndex != -1) {
					jarPath = jarPath.substring(0, exclamationIndex);
				}
				return jarPath;
			} else if (classPath.startsWith("file:")) {
				return "running from class files";
			} else {
				return "unknown location: " + classPath;
			}

		} catch (Exception e) {
			// Any failure, such as a missing resource, is turned into text and never thrown.
			return "error determining location: " + e.getMessage();
		}
	}

	// RUN
	private void run(final SqlClientParser.CommandContext command) {
		// handle a run command
		String file = command.LITERAL_STRING().getText();

		// Escaping works by replacing single with two single quotes
		// when using single quotes, we need to remove them
		// since the parser has created the LITERAL_STRING() object as a manifestation
		// of 'foo''bar'

		file = file.replaceAll("'$|^'", "");

		// handleCommandFile reports unreadable files itself. Nested runs share the connection and
		// delimiter of the caller.
		if (file == null || file.trim().length() == 0) {
			System.out.println(PARAMETER_MISSING_FILE);
		}

		// file string contains only the plain file name
		handleCommandFile(file);
	}

	// SELECT
	private void select(final SqlClientParser.CommandContext command) {
		// handle a select command via the connection that
		// was opened

		if (connection == null) {
			// Query commands need an open connection, so without one only a message is printed.
			System.out.println(ERROR_NO_CONNECTION);
			return;
		}

		try {
			String query = sqlFromCommand(command);
			Statement statement = connection.createStatement();
			ResultSet resultSet = statement.executeQuery(query);
			ResultSetMetaData metaData = resultSet.getMetaData();

			// Store start position for each column such that we can fill up
			// the line with the correct number of space characters
			StringBuilder header1 = new StringBuilder();
			// pos[i] is the column just past label i in header1. Labels "id" and "name" give "id
			// name" and pos [2, 7].
			int count = metaData.getColumnCount();
			int pos[] = new int[count];
			for (int i = 0; i < count; i++) {
				String columnLabel = metaData.getColumnLabel(i + 1);
				header1.append(columnLabel);
				pos[i] = header1.length();
				if (i < count - 1) {
					header1.append(" ");
				}
			}
			System.out.println(header1.toString());

			if (delimiter.length() == 0) {
				// 2nd header line with dashes
				StringBuilder header2 = new StringBuilder();
				for (int i = 0; i < count; i++) {
					// For pos [2, 7] this builds "-- ---- ", a run of dashes under each label.
					fill(header2, pos[i], '-');
				}
				System.out.println(header2.toString());
			}

			// Each value is padded to its label's end position plus one space. A value longer than
			// that gets only the single space, so later columns shift right; "12345" under "id"
			// gives "12345 " before the next value. The last column is not padded, and a SQL NULL
			// is printed as "null".
			while (resultSet.next()) {
				// Fill up the line with space characters until the target length is
				// reached
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < count; i++) {
					row.append(resultSet.getString(i + 1));
					if (i < count - 1) {
						if (delimiter.length() == 0) {
							fill(row, pos[i], ' ');
						} else {
							row.append(delimiter);
						}
					}
				}
				System.out.println(row.toString());
			}
			// Closed only on success.
			resultSet.close();
			statement.close();

		} catch (SQLException e) {
			lastException = e;
			String msg = String.format(ERROR_QUERY, e.getMessage());
			System.out.println(msg);
		}
	}

	// INSERT, UPDATE, DELETE
	private void update(final SqlClientParser.CommandContext command) {
		// handle an insert, update or delete command via the connection that
		// was opened

		if (connection == null) {
			System.out.println(ERROR_NO_CONNECTION);
			return;
		}

		try {
			// Insert, update and delete share this path. The driver's affected row count is
			// printed.
			String sql = sqlFromCommand(command);
			Statement statement = connection.createStatement();
			int rows = statement.executeUpdate(sql);
			statement.close();
			String msg = String.format(SUCCESS_UPDATE, rows);
			System.out.println(msg);

		} catch (SQLException e) {
			lastException = e;
			String msg = String.format(ERROR_QUERY, e.getMessage());
			System.out.println(msg);
		}
	}

	private String sqlFromCommand(final SqlClientParser.CommandContext command) {
		// Uses the parsed text of the command and removes one trailing semicolon, which the
		// grammar requires, before passing it to the driver.
		String sql = command.getText().trim();
		return sql.replaceAll(";$", "");
	}

	/**
	 * Pads with c up to pos, then always adds one space, so adjacent values never touch even when
	 * one overruns its column.
	 */
	private void fill(final StringBuilder sb, final int pos, final char c) {
		while (sb.length() < pos) {
			sb.append(c);
		}
		sb.append(' ');
	}

	// STATUS
	private void status() {
		System.out.println(DRIVER_LIST);

		boolean found = false;

		// List all available driver via jdbc driver manager
		Enumeration<Driver> drivers = DriverManager.getDrivers();
		// Lists every driver registered with DriverManager, using getDriverInfo for each line.
		while (drivers.hasMoreElements()) {
			Driver driver = drivers.nextElement();
			String msg = getDriverInfo(driver);
			System.out.println("\t" + msg);
			found = true;
		}

		if (!found) {
			System.out.println("\t" + NONE);
		}

		// Describe current connection
		String conn = NONE;
		// The connection is described by its driver name and version. A metadata error is
		// reported, and the line then shows the none marker.
		if (connection != null) {
			try {
				DatabaseMetaData metaData = connection.getMetaData();
				conn = metaData.getDriverName() + ", " + metaData.getDriverVersion();
			} catch (SQLException e) {
				lastException = e;
				String msg = String.format(ERROR_READING, e.getMessage());
				System.out.println(msg);
			}
		}

		String msg = String.format(STATUS_CONNECTED, conn);
		System.out.println(msg);
	}

	// DETAILS
	private void details() {
		// Either the details text, a missing-connection message, or a read error is printed;
		// exactly one message is printed.
		String msg = null;
		if (connection == null) {
			msg = MISSING_CONNECTION;
		} else {
			try {
				DatabaseMetaData metaData = connection.getMetaData();
				String databaseProductName = metaData.getDatabaseProductName();
				String databaseProductVersion = metaData.getDatabaseProductVersion();
				int databaseMajorVersion = metaData.getDatabaseMajorVersion();
				int databaseMinorVersion = metaData.getDatabaseMinorVersion();
				int jdbcMajorVersion = metaData.getJDBCMajorVersion();
				int jdbcMinorVersion = metaData.getJDBCMinorVersion();
				String userName = null;
				// A failing getUserName alone does not abort the details; an empty user name is
				// shown instead.
				try {
					userName = metaData.getUserName();
				} catch (SQLException e) {
					// fall back to an empty user name
					userName = "";
				}
				msg = String.format(CONNECTION_DETAILS, databaseProductName, databaseProductVersion, databaseMajorVersion,
						databaseMinorVersion, jdbcMajorVersion, jdbcMinorVersion, userName);
			} catch (SQLException e) {
				lastException = e;
				msg = String.format(ERROR_READING, e.getMessage());
			}
		}
		System.out.println(msg);
	}

	// DELIM
	private void delim(final SqlClientParser.CommandContext command) {
		// Retrieve number of tokens
		int childCount = command.getChildCount();

		// More than one child means an argument followed the command word. "delim" alone only
		// shows the current value. For example delim ';' sets ";" and rows are then joined by it.
		if (childCount > 1) {
			delimiter = command.LITERAL_STRING().getText();

			delimiter = delimiter.replaceAll("'$|^'", "");
		}

		System.out.println("Delimiter: " + delimiter);
	}

	// TRACE
	private void trace() {
		// Prints nothing if no error has been caught yet.
		if (lastException != null) {
			lastException.printStackTrace(System.out);
		}
	}

	/**
	 * Uses reflection to call a public no-argument getDriverInfo if the driver class has one. If
	 * the method is missing or the call fails, it falls back to the class name and version
	 * numbers.
	 */
	private String getDriverInfo(final Driver driver) {
		String result = null;

		// Try to access a getDriverInfo method of the driver and print
		// it out. Should be the case for datasquill drivers.
		// Otherwise, print out info from jdbc driver manager

		try {
			Method method = driver.getClass().getMethod("getDriverInfo");
			String driverInfo = (String) method.invoke(driver);
			result = String.format(DATASQILL_DRIVER, driverInfo);
		} catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			result = String.format(DRIVER, driver.getClass().getName(), driver.getMajorVersion(), driver.getMinorVersion());
		}

		return result;
	}
}
