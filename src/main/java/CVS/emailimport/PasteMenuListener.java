/*
 * Runs the panel's clipboard paste for the "Paste" menu item, whose action command defaults to its
 * text; other commands are ignored.
 */
package CVS.emailimport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class PasteMenuListener
implements ActionListener {

	final	ImportEmailPanel	owner;

	PasteMenuListener( ImportEmailPanel owner) {
		this.owner = Objects.requireNonNull( owner);
	}

	@Override
	public void actionPerformed( ActionEvent e) {
		if (e.getActionCommand().equals( "Paste"))
			owner.pasteFromClipboard();
	}
	
}
