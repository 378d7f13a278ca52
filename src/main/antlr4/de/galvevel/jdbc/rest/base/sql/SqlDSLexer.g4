/*
 * Lexer of the SQL dialect shared by all drivers.
 * The bodies of FILTER and ORDER BY are handed raw to the cursors, so they are read
 * in lexer modes that keep their text, whitespace and quotes included.
 */
lexer grammar SqlDSLexer;

options { caseInsensitive = true; }

SELECT            : 'select' ;
FROM              : 'from' ;
FILES             : 'files' ;
WHERE             : 'where' ;
FILTER            : 'filter' -> pushMode(FILTER_MODE) ;
ORDERBY           : 'order' [ \t\r\n]+ 'by' -> pushMode(ORDERBY_MODE) ;
AS                : 'as' ;
INSERT            : 'insert' ;
INTO              : 'into' ;
VALUES            : 'values' ;
UPDATE            : 'update' ;
SET               : 'set' ;
DELETE            : 'delete' ;
SEPARATED         : 'separated' ;
QUOTED            : 'quoted' ;
BY                : 'by' ;
ENCODING          : 'encoding' ;
COLUMNS           : 'columns' ;
HEADER            : 'header' ;
CASE              : 'case' ;
WHEN              : 'when' ;
THEN              : 'then' ;
ELSE              : 'else' ;
END               : 'end' ;
IS                : 'is' ;
NOT               : 'not' ;
NULL              : 'null' ;
TRUE              : 'true' ;
FALSE             : 'false' ;
LIKE              : 'like' ;
REGEXP            : 'regexp' ;
AND               : 'and' ;
OR                : 'or' ;
ROWNUMBER         : 'rownumber' ;
CURRENT_DATE      : 'current_date' ;
CURRENT_TIMESTAMP : 'current_timestamp' ;
TRIM              : 'trim' ;
UPPER             : 'upper' ;
LOWER             : 'lower' ;
LTRIM             : 'ltrim' ;
RTRIM             : 'rtrim' ;
LPAD              : 'lpad' ;
RPAD              : 'rpad' ;
REPLACE           : 'replace' ;
REGEX_REPLACE     : 'regexp_replace' ;
INSTR             : 'instr' ;
SUBSTR            : 'substr' ;
CHR               : 'chr' ;
BINSTR            : 'binstr' ;
ASCII             : 'ascii' ;
LENGTH            : 'length' ;
DOUBLE            : 'double' ;
INT               : 'int' ;
DATE              : 'date' ;
TIMESTAMP         : 'timestamp' ;

MULT              : '*' ;
DIV               : '/' ;
MOD               : '%' ;
ADD               : '+' ;
MINUS             : '-' ;
CONCAT            : '||' ;
LESS              : '<' ;
LESSEQ            : '<=' ;
GREATER           : '>' ;
GREATEREQ         : '>=' ;
EQUAL             : '=' ;
IDENTICAL         : '<=>' ;
NOTEQUAL          : '<>' | '!=' ;
PARAM             : '?' ;
LPAREN            : '(' ;
RPAREN            : ')' ;
COMMA             : ',' ;
DOT               : '.' ;
SEMI              : ';' ;

LITERAL_DOUBLE    : DIGIT+ '.' DIGIT* EXPONENT? | '.' DIGIT+ EXPONENT? | DIGIT+ EXPONENT ;
LITERAL_INT       : DIGIT+ ;
LITERAL_STRING    : '\'' (~'\'' | '\'\'')* '\'' ;
IDENTIFIER        : [a-z_] [a-z_0-9$]* ;
QUOTED_IDENTIFIER : '"' (~'"' | '""')* '"' ;

LINE_COMMENT      : '--' ~[\r\n]* -> skip ;
BLOCK_COMMENT     : '/*' .*? '*/' -> skip ;
WS                : [ \t\r\n]+ -> skip ;

fragment DIGIT    : [0-9] ;
fragment EXPONENT : 'e' [+-]? DIGIT+ ;

// FILTER ... [ENDFILTER]: runs to ENDFILTER, an unquoted semicolon or the end
mode FILTER_MODE;

ENDFILTER         : 'endfilter' -> popMode ;
FILTER_SEMI       : ';' -> type(SEMI), popMode ;
BODY_SPACE        : [ \t\r\n]+ ;
BODY_TEXT         : '\'' (~'\'' | '\'\'')* '\'' | '"' (~'"' | '""')* '"' | [a-z0-9_$]+ | ~[ \t\r\n;'"a-z0-9_$] ;

// ORDER BY ...: runs to an unquoted semicolon or the end
mode ORDERBY_MODE;

ORDERBY_SEMI      : ';' -> type(SEMI), popMode ;
ORDERBY_SPACE     : [ \t\r\n]+ -> type(BODY_SPACE) ;
ORDERBY_TEXT      : ('\'' (~'\'' | '\'\'')* '\'' | '"' (~'"' | '""')* '"' | [a-z0-9_$]+ | ~[ \t\r\n;'"a-z0-9_$]) -> type(BODY_TEXT) ;
