/*
 * A Swing action with a label and icon that delegates to its owner's copySelection; it backs both
 * the Copy menu item and the copy keystroke binding.
 */
package CVS.ComponentsV2;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class CopyAction extends AbstractAction {
	final TextFieldContextMenu owner;

	CopyAction(TextFieldContextMenu owner, String copyMessage, Icon icon) {
		super(copyMessage, icon);
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		owner.copySelection();
	}
}
