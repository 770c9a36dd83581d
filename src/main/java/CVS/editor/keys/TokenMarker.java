package CVS.editor.keys;

import javax.swing.text.Segment;

/**
 * Splits lines into linked lists of tokens and keeps the token state
 * of every line, so that marking one line can tell whether the
 * following lines need to be marked again.
 *
 * @see CodeDocument
 */
public abstract class TokenMarker
{
	//{{{ markTokens() method
	/**
	 * Marks the tokens of a line. The state returned by
	 * <code>markTokenId()</code> is stored for the line and passed on
	 * as the starting state when the next line is marked.
	 *
	 * @param line The line
	 * @param lineIndex The line number
	 *
	 * @return The first token of the line
	 */
	public TokenNode markTokens(Segment line, int lineIndex)
	{
		// Slots up to lineCount only exist after insertLines, so markTokens must not run before
		// the marker knows the line count.
		if (lineIndex >= lineCount)
			throw new IllegalArgumentException("Tokenizing invalid line: "
				+ lineIndex);

		// With lastToken null, addToken overwrites the nodes from firstToken on. The returned list
		// is reused and overwritten by the next call.
		lastToken = null;

		Token token = lineTokens[lineIndex];
		Token prevToken = lineIndex == 0 ? null
			: lineTokens[lineIndex - 1];

		byte oldToken = token.id;

		// Line 0 always starts in state 0.
		byte id = markTokenId(prevToken == null ? (byte) 0 : prevToken.id,
				line,lineIndex);

		token.id = id;

		// Marking the same line twice in a row keeps an earlier change flag. Otherwise the flag
		// says whether the end state differs from the stored one.
		if(this.lastLine == lineIndex && changed)
			changed = true;
		else
			changed = oldToken != id;

		this.lastLine = lineIndex;

		// Terminate the list with the end token (id 127).
		addToken(0, (byte) 127);

		return firstToken;
	} //}}}

	/**
	 * An internal method that lets subclasses mark the tokens in a
	 * line. This should never be called explicitly.
	 * @param prevToken Previous token type.
	 * @param line The line to mark
	 * @param lineIndex Line number
	 * @return The token state at the end of the line
	 */
	protected abstract byte markTokenId(byte prevToken, Segment line,
		int lineIndex);

	//{{{ isIncremental() method
	/**
	 * Returns if this token marker supports incremental tokenizing.
	 */
	public boolean isIncremental()
	{
		return true;
	} //}}}

	//{{{ insertLines() method
	/**
	 * An internal method that lets subclasses update the token marker
	 * following a line insert.
	 */
	public void insertLines(int index, int lines)
	{
		if(lines <= 0)
			return;

		// lineCount is raised first so that ensureCapacity sizes the array for the new count.
		lineCount += lines;
		ensureCapacity(lineCount);

		// Shifts later entries up by lines. Entries pushed past the array end are dropped.
		System.arraycopy(lineTokens,index,lineTokens,
			index + lines,
			lineTokens.length - (index + lines));

		// The opened gap gets fresh tokens in state 0.
		for (int i = index + lines - 1; i >= index; i--)
		{
			lineTokens[i] = new Token();
		}
	} //}}}

	//{{{ removeLines() method
	/**
	 * An internal method that lets subclasses update the token marker
	 * following a line remove.
	 */
	public void removeLines(int index, int lines)
	{
		if(lines <= 0)
			return;
		int endIndex = index + lines;
		lineCount -= lines;
		// Slots past the new lineCount keep their old references.
		System.arraycopy(lineTokens,index + lines,
			lineTokens,index,lineTokens.length - endIndex);
	} //}}}

	//{{{ isChanged() method
	/**
	 * An internal method. Returns if the state at the end of the just
	 * marked line changed, so that the following lines need to be
	 * marked and repainted again.
	 * @return Whether next line should be painted.
	 */
	public boolean isChanged() {
		return changed;
	} //}}}

	//{{{ TokenMarker constructor
	/**
	 * Creates a new <code>TokenMarker</code>. This DOES NOT create
	 * a lineTokens array, and thus should never be directly
	 * instantiated.  Use a derived class instead.
	 */
	protected TokenMarker() {} //}}}

	//{{{ ensureCapacity() method
	/**
	 * An internal method. Ensures that the <code>lineTokens</code>
	 * array will hold at least <code>index + 1</code> elements.
	 */
	protected void ensureCapacity(int index)
	{
		if(lineTokens == null)
			lineTokens = new Token[index+1];
		else if(lineTokens.length <= index)
		{
			// Grows to twice index + 1: index 10 on an 8-slot array gives 22 slots.
			Token[] lineTokensN = new Token[(index + 1) * 2];
			System.arraycopy(lineTokens, 0, lineTokensN, 0,
				lineTokens.length);
			lineTokens = lineTokensN;
		}
	} //}}}

	//{{{ addToken() method
	/**
	 * An internal method. Adds a token to the token list.
	 * @param length The length of the token
	 * @param id The id of the token
	 */
	protected void addToken(int length, byte id)
	{
		// 127 is reserved as the end marker; ids 100 to 126 are rejected.
		if(id >= 100 && id <= 126)
			throw new InternalError("Invalid id: " + id);

		// Zero-length tokens are skipped, except the end token.
		if(length == 0 && id != 127)
			return;

		if(firstToken == null)
		{
			firstToken = new TokenNode(length, id);
			lastToken = firstToken;
		}
		else if(lastToken == null)
		{
			lastToken = firstToken;
			firstToken.length = length;
			firstToken.id = id;
		}
		else if(lastToken.next == null)
		{
			lastToken.next = new TokenNode(length,id);
			lastToken = lastToken.next;
		}
		else
		{
			lastToken = lastToken.next;
			lastToken.length = length;
			lastToken.id = id;
		}
	} //}}}

	// protected members
	protected TokenNode firstToken, lastToken;
	protected Token[] lineTokens;
	protected int lineCount;

	/**
	 * -1 keeps the first markTokens call from counting as a repeat of the same line.
	 */
	protected int lastLine = -1;
	protected boolean changed;
}
