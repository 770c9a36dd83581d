package CVS.quotes.monitor;

/**
 * Text typed into one cell of a quote monitor row. Text starting with "=" is a formula; its
 * referenced quote is the quote of the row whose contract the formula names (null when none).
 */
public class CellValue {

	private String text;
	private QuoteModel referencedQuote;

	public CellValue(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		// A new text may name another contract; the model links it again.
		this.referencedQuote = null;
	}

	public boolean isFormula() {
		return text != null && text.startsWith("=");
	}

	/**
	 * The contract name a formula refers to: the text after "=", or the first argument of an
	 * aggregate such as "=SUM(ES, NQ)". Null when the text is no formula.
	 */
	public String getReferencedName() {
		if (!isFormula()) {
			return null;
		}
		String body = text.substring(1).trim();
		int open = body.indexOf('(');
		if (open >= 0) {
			body = body.substring(open + 1);
		}
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < body.length(); i++) {
			char c = body.charAt(i);
			if (c == ',' || c == ')' || c == '+' || c == '*' || Character.isWhitespace(c)) {
				if (name.length() > 0) {
					break;
				}
				continue;
			}
			name.append(c);
		}
		return name.length() == 0 ? null : name.toString();
	}

	public QuoteModel getReferencedQuote() {
		return referencedQuote;
	}

	public void setReferencedQuote(QuoteModel quote) {
		this.referencedQuote = quote;
	}

	@Override
	public String toString() {
		return text;
	}
}
