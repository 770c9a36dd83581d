/*
 * Marks occurrences of keywords in a text component's document by adding highlights painted with
 * this painter's colour. highlight first clears every highlight on the component whose painter is
 * a KeywordsHighlightPainter. It then searches a lowercased copy of the text for each keyword,
 * marking any match or, in mode 3, only matches that stand as whole words.
 */
package CVS.news.dialog;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Color;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

final class KeywordsHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter
{
	private final JTextComponent comp;

    /**
     * Highlighter taken from the component at construction; all highlights are added to and
     * removed from it.
     */
    private final Highlighter highlighter;

	KeywordsHighlightPainter(Color color, JTextComponent comp)
	{
		super(color);
		this.comp = comp;
		highlighter = comp.getHighlighter();
	}

	/**
	 * Removes all previous highlights first and then applies the new ones.
	 */
	void highlight(ObjectList keywords, int highlightMode)
	{
		removeHighlights();
		try
		{
			Document doc = comp.getDocument();
			String text = doc.getText(0, doc.getLength()).toLowerCase();
			for (String keyword : (Iterable<String>) keywords)
			{
				// Skipping empty keywords matters: indexOf("") finds index 0, and a step of zero
				// length would loop forever.
				if (keyword.isEmpty())
					continue;
				int index = text.indexOf(keyword);
				while (index >= 0)
				{
					// mode 3 highlights whole words only
					if (highlightMode==3)
						highlightWholeWord(keyword, index);
					else
						highlighter.addHighlight(index, index + keyword.length(), this);
					// The search resumes after the match, so overlapping hits are not marked; "aa"
					// in "aaa" is highlighted only at 0.
					index = text.indexOf(keyword, index + keyword.length());
				}
			}
		}
		catch (BadLocationException e)
		{
			ErrorReporter.report(e, getClass(), "KeywordsHighlightPainter / highlight");
		}
	}

	private void removeHighlights()
	{
		try
		{
			Highlighter hilite = highlighter;
			Highlighter.Highlight[] highlights = hilite.getHighlights();
			for (Highlighter.Highlight highlight : highlights)
			{
				// Removes highlights from any instance of this class, so a new painter also clears
				// marks left by an earlier one.
				if (highlight.getPainter() instanceof KeywordsHighlightPainter)
					hilite.removeHighlight(highlight);
			}
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "KeywordsHighlightPainter.removeHighlights() - ");
		}
	}

	private void highlightWholeWord(String keyword, int position)
	{
		try
		{
			Document doc = comp.getDocument();
			String text = doc.getText(0, doc.getLength()).toLowerCase();
			int end = position + keyword.length();
			if (position == 0)
			{
				if (end == text.length() || String.valueOf(text.charAt(end)).matches("\\W"))
					highlighter.addHighlight(position, end, this);
			}
			else if (position > 0 && end < text.length())
			{
				String occurrence = text.charAt(position-1) + keyword + text.charAt(end);
				// Both neighbours must be non-word characters and the keyword must consist only of
				// word characters: "cat" in "a cat." passes, while in "concat" it fails.
				if (occurrence.matches("^\\W[\\w]+\\W$"))
					highlighter.addHighlight(position, end, this);
			}
			else if (end == text.length() && String.valueOf(text.charAt(position-1)).matches("\\W"))
				highlighter.addHighlight(position, text.length(), this);
		}
		catch (BadLocationException e)
		{
			ErrorReporter.report(e, getClass(), "KeywordsHighlightPainter / highlightWholeWord for word: "+keyword);
		}
	}

}
