/*
 * Parser of the SQL dialect shared by all drivers.
 */
parser grammar SqlDSParser;

options { tokenVocab = SqlDSLexer; }

sql
	: statement SEMI? EOF
	;

statement
	: selectStatement
	| insertStatement
	| updateStatement
	| deleteStatement
	;

deleteStatement
	: DELETE FROM tableName filterBlock?
	;

updateStatement
	: UPDATE tableName SET updateAssignment (COMMA updateAssignment)* filterBlock?
	;

updateAssignment
	: identifier EQUAL expression
	;

insertStatement
	: INSERT INTO tableName LPAREN columnList RPAREN VALUES LPAREN expression (COMMA expression)* RPAREN
	;

selectStatement
	: SELECT selectExpression (COMMA selectExpression)* (FROM (systemtable | table))? where? filterBlock? orderbyBlock?
	;

selectExpression
	: MULT
	| expression (AS? identifier)?
	;

systemtable
	: FILES identifier
	;

tableName
	: identifier (DOT identifier)?
	;

columnList
	: identifier (COMMA identifier)*
	;

table
	: tableName tableOptions? tableColumns?
	;

tableColumns
	: COLUMNS LPAREN columnList RPAREN (HEADER LITERAL_INT)?
	;

separated
	: SEPARATED BY LITERAL_STRING
	;

quoted
	: QUOTED BY LITERAL_STRING
	;

encoding
	: ENCODING LITERAL_STRING
	;

tableOptions
	: separated quoted? encoding?
	| quoted encoding?
	| encoding
	;

where
	: WHERE expression
	;

filterBlock
	: FILTER BODY_SPACE* filterContent BODY_SPACE* ENDFILTER?
	;

orderbyBlock
	: ORDERBY BODY_SPACE* orderbyContent BODY_SPACE*
	;

filterContent
	: BODY_TEXT (BODY_SPACE* BODY_TEXT)*
	;

orderbyContent
	: BODY_TEXT (BODY_SPACE* BODY_TEXT)*
	;

expression
	: LPAREN expression RPAREN                                                                # BrackEx
	| literal                                                                                 # LiteralEx
	| PARAM                                                                                   # ParamEx
	| CASE (WHEN expression THEN expression)+ (ELSE expression)? END                          # CaseEx
	| (TRIM | UPPER | LOWER) LPAREN expression RPAREN                                          # StringEx
	| (LTRIM | RTRIM) LPAREN expression (COMMA expression)? RPAREN                             # TrimEx
	| (LPAD | RPAD) LPAREN expression COMMA expression (COMMA expression)? RPAREN              # PadEx
	| (REPLACE | REGEX_REPLACE) LPAREN expression COMMA expression COMMA expression RPAREN     # ReplaceEx
	| INSTR LPAREN expression COMMA expression (COMMA expression (COMMA expression)?)? RPAREN # InstrEx
	| SUBSTR LPAREN expression COMMA expression (COMMA expression)? RPAREN                    # SubstrEx
	| CHR LPAREN expression RPAREN                                                            # CharEx
	| BINSTR LPAREN expression RPAREN                                                         # BinstrEx
	| (ASCII | LENGTH | DOUBLE | INT) LPAREN expression RPAREN                                # NumberEx
	| DATE LPAREN expression (COMMA expression)? RPAREN                                       # DateEx
	| TIMESTAMP LPAREN expression (COMMA expression)? RPAREN                                  # TimestampEx
	| identifier (DOT identifier)?                                                            # ColEx
	| ADD expression                                                                          # UnaryPlusEx
	| MINUS expression                                                                        # UnaryMinusEx
	| expression (MULT | DIV | MOD) expression                                                # MultEx
	| expression (ADD | MINUS) expression                                                     # AddEx
	| expression CONCAT expression                                                            # ConcatEx
	| expression (LESS | LESSEQ | GREATER | GREATEREQ) expression                             # RelEx
	| expression (EQUAL | IDENTICAL) expression                                               # EqualEx
	| expression NOTEQUAL expression                                                          # NotEqualEx
	| expression (LIKE | REGEXP) expression                                                   # LikeEx
	| expression IS NOT? NULL                                                                 # NotNullEx
	| NOT expression                                                                          # UnaryNotEx
	| expression AND expression                                                               # AndEx
	| expression OR expression                                                                # OrEx
	;

literal
	: LITERAL_DOUBLE    # LitDouble
	| LITERAL_INT       # LitInt
	| LITERAL_STRING    # LitString
	| NULL              # LitNull
	| TRUE              # LitTrue
	| FALSE             # LitFalse
	| ROWNUMBER         # ColRownumber
	| CURRENT_DATE      # ColCurrentDate
	| CURRENT_TIMESTAMP # ColCurrentTimestamp
	;

identifier
	: IDENTIFIER
	| QUOTED_IDENTIFIER
	;
