/*
 * Paste action for the input pane: with no selection it first selects everything, so the clipboard
 * replaces the whole text; with a selection, only that part is replaced.
 */
package CVS.emailimport;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;

class PasteAction
extends AbstractAction {

	final	JEditorPane			pane;
	final	ImportEmailPanel	owner;

	PasteAction( ImportEmailPanel owner, JEditorPane pane) {
		super();
		this.pane = pane;
		this.owner = Objects.requireNonNull( owner);
	}

	@Override
	public void actionPerformed( ActionEvent e) {
		if (pane.getSelectedText() == null)			// no selection: replace the whole text
			pane.selectAll();
		pane.paste();
	}

}
