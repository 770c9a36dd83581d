/*
 * Mirrors ToolbarHoverListener with the other entry: hovering enables only the option entry, and
 * leaving the component re-enables both entries.
 */
package CVS.ui.options;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class ToolbarHoverListenerAlt extends MouseAdapter {

	final OptionCalculatorWindow owner;

	ToolbarHoverListenerAlt(final OptionCalculatorWindow owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
		this.owner.enableOptionEntry();
	}

	@Override
	public void mouseExited(final MouseEvent e) {
		this.owner.enableBothEntry();
	}
}
