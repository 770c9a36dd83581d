/*
 * On a right-button click in the owner's text field, enables Copy only when the field has text and
 * Paste only when the clipboard holds a non-empty string, then opens the popup menu at the click
 * point.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.util.ClipboardHelper;

import java.awt.event.MouseEvent;
import java.util.Objects;

class ContextMenuMouseListener extends MouseListenerAdapter {
	final TextFieldContextMenu owner;

	ContextMenuMouseListener(TextFieldContextMenu owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void handleClicked(MouseEvent evt) {
		// Other buttons are ignored, so left clicks keep their normal text-field behaviour.
		if(evt.getButton() == MouseEvent.BUTTON3) {
			if (owner.isTextEmpty()) {
				owner.copyItem.setEnabled(false);
			}
			else {
				owner.copyItem.setEnabled(true);
			}
			
			if (ClipboardHelper.getString() == null || ClipboardHelper.getString().equals("")) {
				owner.pasteItem.setEnabled(false);
			}
			else {
				owner.pasteItem.setEnabled(true);
			}
			// The coordinates are relative to the text field, which is the component that receives
			// this listener.
			owner.popupMenu.show(owner.textField, evt.getX(), evt.getY());
		}
		return;
	}
}
