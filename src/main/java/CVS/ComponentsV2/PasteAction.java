/*
 * A Swing action with a label and icon that delegates to its owner's pasteClipboard; it backs both
 * the Paste menu item and the paste keystroke binding.
 */
package CVS.ComponentsV2;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class PasteAction extends AbstractAction {
	final TextFieldContextMenu owner;

	PasteAction(TextFieldContextMenu owner, String pasteMessage, Icon icon) {
		super(pasteMessage, icon);
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.pasteClipboard();
	}
}
