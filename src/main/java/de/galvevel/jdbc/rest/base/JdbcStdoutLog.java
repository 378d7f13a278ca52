package de.galvevel.jdbc.rest.base;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class JdbcStdoutLog {
	private static final String  STDOUT_LOG    = "stdoutlog"; // property name for debugging to stdout
	
	/**
	 * Static, so every instance shares it. Each constructor appends, and flags from earlier
	 * instances are never removed.
	 */
	private static List<String> stdoutDebug = new ArrayList<String>(); // flags which types to put to stdout
	
	/*
	 * setup stdout 
	 */
	public JdbcStdoutLog(Properties info) {
		// check if stdout debugging for category is requested
        String debugString = info.getProperty(STDOUT_LOG);
        if ( (debugString == null) || (debugString.length() == 0) ) {
            return;
        }
        // got a '+' separated list of keywords
        String[] split = debugString.split("\\+");
        for (String string : split) {
        	// Lowercased so matching ignores case: "SQL+Timer" yields "sql" and "timer".
        	stdoutDebug.add(string.toLowerCase());
        }
	}

	/**
	 * put out a log message to stdout depending on the log level and configured log levels to show
	 * 
	 * @param Level	Log level
	 * @param message	message to log
	 */
	public void log(String Level, String message) {
		// "all" enables every level. The pattern's kk prints hours 1 to 24.
		if (stdoutDebug.contains(Level.toLowerCase()) || stdoutDebug.contains("all")) {
			System.out.println(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd kk:mm:ss.SSS")) + " " + message);
		}		
	}	
}
