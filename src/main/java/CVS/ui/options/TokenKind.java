/*
 * Token categories, each paired with a lowercase label returned by getLabel: parentheses,
 * separators and undetermined tokens.
 */
package CVS.ui.options;

public enum TokenKind {

	PARENTHESIS("parenthesis"),
	SEPARATOR("separator"),
	UNDETERMINED("undetermined");
	
	private final String label;
	
	private TokenKind(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
}
