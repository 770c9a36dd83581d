package CVS.crypto;

import CVS.xml.TextAccess;

import java.util.Objects;

class StringSource implements TextAccess {
	
	/**
	 * Text to be read
	 */
	private String text;
	
	/**
	 * Constructor
	 * @param owner reader that uses this source
	 */
	StringSource(NodeReader owner) {
		Objects.requireNonNull(owner);
	}
	
	/**
	 * Get the stored text, which can be read only once
	 * @return stored text (can be null)
	 */
	@Override
	public String getText() {
		String autoReturn = text;
		text = null;
		return autoReturn;
	}

	/**
	 * Set the text to be read; null or empty text is ignored
	 * @param next text
	 */
	@Override
	public void setText(String next) {
		if((next == null) || (next.length() == 0))
			return;
		text = next;
	}

}
