package CVS.ComponentsV2.editors;

import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.PlainDocument;

/**
 * Document of an EditorField. Disposing it detaches every listener, so that the views and
 * editors that listened to it can be collected.
 */
public class EditorDocument extends PlainDocument
{
	public void dispose()
	{
		for (DocumentListener listener : getDocumentListeners())
		{
			removeDocumentListener(listener);
		}
		for (UndoableEditListener listener : getUndoableEditListeners())
		{
			removeUndoableEditListener(listener);
		}
	}
}
