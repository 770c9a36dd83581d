package CVS.editor.keys;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Static helpers for bracket matching and word boundaries. Offsets are 0-based, and callers must
 * pass offsets inside the text.
 */
public class TextUtilities
{
	//{{{ findMatchingBracket() method
	/**
	 * Returns the offset of the bracket matching the one at the given
	 * offset, or -1 if there is no bracket there or no match.
	 * @param doc The document
	 * @param offset The offset of the bracket character
	 */
	public static int findMatchingBracket(Document doc, int offset)
		throws BadLocationException
	{
		// An empty document has no character to read, so return here before getText would throw.
		if(doc.getLength() == 0)
			return -1;

		// The offset must be below the document length; this reads the bracket candidate itself.
		char openBracket = doc.getText(offset,1).charAt(0);
		char closeBracket;

		switch(openBracket)
		{
		case '(': closeBracket = ')'; break;
		case ')': closeBracket = '('; break;
		case '[': closeBracket = ']'; break;
		case ']': closeBracket = '['; break;
		case '{': closeBracket = '}'; break;
		case '}': closeBracket = '{'; break;
		default: return -1;
		}

		// A closing bracket is matched by searching backwards.
		boolean backward = (closeBracket == '(' || closeBracket == '[' || closeBracket == '{');

		int count;

		if(backward)
		{
			count = 1;
			// Count starts at 1 for the bracket at offset, and each nested bracket of the same
			// kind adds one. For "(a(b))" at offset 5, index 4 raises it to 2, index 2 lowers it
			// to 1 and index 0 lowers it to 0, so 0 is returned.
			String text = doc.getText(0, offset);
			for(int i = offset - 1; i >= 0; i--)
			{
				char c = text.charAt(i);
				if(c == openBracket) count++;
				else if(c == closeBracket)
				{
					if(--count == 0)
					{
						return i;
					}
				}
			}
		}
		else
		{
			count = 1;
			// The text starts just after the bracket, so a text index i is document offset i +
			// offset.
			offset++;
			int len = doc.getLength() - offset;
			String text = doc.getText(offset,len);
			for(int i = 0; i < len; i++)
			{
				char c = text.charAt(i);
				if(c == openBracket) count++;
				else if(c == closeBracket)
				{
					if(--count == 0)
					{
						return i + offset;
					}
				}
			}
		}

		return -1;
	} //}}}

	//{{{ getWordStart() method
	/**
	 * Returns the word start nearest to the specified position.
	 * @param line The line
	 * @param offset The offset
	 * @param noWordSep Characters, other than letters and digits, that are
	 * considered part of a word
	 */
	public static int getWordStart(String line, int offset, String noWordSep)
	{
		// Reads the character before offset, so offset must be at least 1. That character's kind,
		// word or separator, picks which run is walked back across. For "foo bar" at offset 5 the
		// result is 4.
		char ch = line.charAt(offset - 1);

		if(noWordSep == null)
			noWordSep = "";

		boolean selectNoLetter = (!Character.isLetterOrDigit(ch)
			&& noWordSep.indexOf(ch) == -1);

		int wordStart = 0;

		for(int i = offset - 1; i >= 0; i--)
		{
			ch = line.charAt(i);
			if(selectNoLetter ^ (!Character.isLetterOrDigit(ch) &&
				noWordSep.indexOf(ch) == -1))
			{
				wordStart = i + 1;
				break;
			}
		}

		return wordStart;
	} //}}}

	//{{{ getWordEnd() method
	/**
	 * Returns the word end nearest to the specified position.
	 * @param line The line
	 * @param offset The offset
	 * @param noWordSep Characters, other than letters and digits, that are
	 * considered part of a word
	 */
	public static int getWordEnd(String line, int offset, String noWordSep)
	{
		// Reads the character at offset, so offset must be below the line length. The result is
		// the line length if the run reaches the end.
		char ch = line.charAt(offset);

		if(noWordSep == null)
			noWordSep = "";

		boolean selectNoLetter = (!Character.isLetterOrDigit(ch)
			&& noWordSep.indexOf(ch) == -1);

		int wordEnd = line.length();

		for(int i = offset; i < line.length(); i++)
		{
			ch = line.charAt(i);
			if(selectNoLetter ^ (!Character.isLetterOrDigit(ch) &&
				noWordSep.indexOf(ch) == -1))
			{
				wordEnd = i;
				break;
			}
		}
		return wordEnd;
	} //}}}


}
