/*
 * Characters a scenario name is stripped of, each replaced by an underscore, when the name is
 * turned into a file name.
 */
package CVS.chart.ui;

public enum IllegalFileChar
{
	SLASH('/'),
	BACK_SLASH('\\'),
	QUESTION_MARK('?'),
	PERCENT('%'),
	ARTERISK('*'),
	COLON(':'),
	SEMICOLON(';'),
	VERTICAL_BAR('|'),
	QUOTE('\"'),
	APOSTROPHE('\''),
	LESS_THAN('<'),
	GREATER_THAN('>'),
	PERIOD('.'),
	COMMA(','),
	GRAVE_ACCENT('`'),
	EQUALS('=');
	
	private char symbol;
	
	IllegalFileChar(char symbol){ this.symbol=symbol; }
	
	public char getSymbol(){ return symbol; }
}
