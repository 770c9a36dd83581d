package CVS.editor.keys;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;
import javax.swing.undo.UndoableEdit;

/**
 * A plain document that strips newlines from inserted text and keeps
 * an optional token marker informed of line insertions and removals.
 */
public class CodeDocument extends PlainDocument
{	
	
	//{{{ CodeDocument constructor
	public CodeDocument()
	{
		// Newlines are stripped on insert and replace, so the document stays one line.
		setDocumentFilter(new NewlineStrippingFilter());
	} //}}}

	//{{{ getTokenMarker() method
	/**
	 * Returns the token marker that is to be used to split lines
	 * of this document up into tokens. May return null if this
	 * document is not to be colorized.
	 */
	public TokenMarker getTokenMarker()
	{
		return tokenMarker;
	} //}}}

	//{{{ setTokenMarker() method
	/**
	 * Sets the token marker that is to be used to split lines of
	 * this document up into tokens.
	 * @param tokenMarker The new token marker
	 */
	public void setTokenMarker(TokenMarker tokenMarker)
	{
		this.tokenMarker = tokenMarker;
		if(tokenMarker == null)
			return;

		// The marker must know every existing line before marking, because markTokens rejects
		// indexes at or beyond lineCount.
		tokenMarker.insertLines(0,getDefaultRootElement()
			.getElementCount());
		refreshAllLines();
	} //}}}

	//{{{ refreshAllLines() method
	public void refreshAllLines() {
		refreshLines(0,getDefaultRootElement().getElementCount());
	} //}}}
	
	//{{{ refreshLines() method
	public void refreshLines(int startLine, int lines)
	{
		// Without a marker, or with a non-incremental one, lines are left unmarked.
		if(tokenMarker == null || !tokenMarker.isIncremental())
			return;

		Segment seg = new Segment();
		Element map = getDefaultRootElement();
		int endLine = startLine + lines;

		try
		{
			for(int i = startLine; i < endLine; i++)
			{
				Element lineElem = map.getElement(i);
				int start = lineElem.getStartOffset();
				// A line element's end offset includes its trailing newline, so 1 is subtracted.
				getText(start,lineElem.getEndOffset() - start - 1,seg);
				tokenMarker.markTokens(seg,i);
			}
		}
		catch(BadLocationException bl)
		{
			bl.printStackTrace();
		}
	} //}}}

	public void onOpen()
	{
	}

	public void onClose()
	{
	}
	
	public void onEdit(UndoableEdit u){
		
	}

	//{{{ fireInsertUpdate()  Method
	/**
	 * Updates the token marker's line table after an insertion.
	 */
	@Override
	protected void fireInsertUpdate(DocumentEvent evt)
	{
		if(tokenMarker != null)
		{
			DocumentEvent.ElementChange ch = evt.getChange(
				getDefaultRootElement());
			if(ch != null)
			{
				// New lines go after the changed element, counted net. One line split into two (1
				// removed, 2 added) inserts 1 line at index + 1. The marker is updated before
				// listeners run, so they see the new count.
				tokenMarker.insertLines(
					ch.getIndex() + 1,
					ch.getChildrenAdded().length -
					ch.getChildrenRemoved().length);
			}
		}
		super.fireInsertUpdate(evt);
	} //}}}

	@Override
	protected void fireRemoveUpdate(DocumentEvent evt) 
	{
		if(tokenMarker != null)
		{
			DocumentEvent.ElementChange ch = evt.getChange(
				getDefaultRootElement());
			if(ch != null)
			{
				// Net lines removed after the changed element, updated before listeners run.
				tokenMarker.removeLines(
					ch.getIndex() + 1,
					ch.getChildrenRemoved().length -
					ch.getChildrenAdded().length);
			}
		}
		super.fireRemoveUpdate(evt);
		
	}

	//{{{ Protected members
	protected TokenMarker tokenMarker;
	
}
