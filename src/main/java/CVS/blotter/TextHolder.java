package CVS.blotter;

/** A string. */
class TextHolder {
	private String text;
	/**
	 * Create an instance for the specified text string.
	 */
	public TextHolder(String text) {
		// The text is set once and never changes.
		this.text = text;
	}

	/**
	 * Returns the text.
	 */
	public String getText() {
		return text;
	}
}
