/*
 * Grammar of the commands understood by the simple jdbc client.
 * A SQL statement (select, insert, update, delete) is one token up to the first
 * semicolon outside of quotes, so that its text reaches the driver as typed.
 */
grammar SqlClient;

options { caseInsensitive = true; }

statement
	: command EOF
	;

command
	: CONNECT LITERAL_STRING
	| LOAD LITERAL_STRING
	| RUN LITERAL_STRING
	| DELIM LITERAL_STRING?
	| QUIT
	| HELP
	| STATUS
	| DETAILS
	| TRACE
	| INFO
	| ECHO
	| SELECT
	| INSERT
	| UPDATE
	| DELETE
	// a statement whose semicolon has not come yet: the client reads on
	| OPEN_STATEMENT command
	| UNKNOWN .*?
	;

CONNECT : 'connect' ;
LOAD    : 'load' ;
RUN     : 'run' ;
DELIM   : 'delim' ;
QUIT    : 'quit' ;
HELP    : 'help' ;
STATUS  : 'status' ;
DETAILS : 'details' ;
TRACE   : 'trace' ;
INFO    : 'info' ;

// echo prints the rest of the line
ECHO    : 'echo' ~[\r\n]* ;

SELECT  : 'select' SQL_TEXT ';' ;
INSERT  : 'insert' SQL_TEXT ';' ;
UPDATE  : 'update' SQL_TEXT ';' ;
DELETE  : 'delete' SQL_TEXT ';' ;

OPEN_STATEMENT
	: ('select' | 'insert' | 'update' | 'delete') SQL_TEXT ('\'' ~'\''* | '"' ~'"'*)?
	;

LITERAL_STRING : '\'' (~'\'' | '\'\'')* '\'' ;

WS      : [ \t\r\n]+ -> skip ;

UNKNOWN : ~[ \t\r\n]+ ;

fragment SQL_TEXT
	: (~[;'"] | '\'' (~'\'' | '\'\'')* '\'' | '"' (~'"' | '""')* '"')*
	;
