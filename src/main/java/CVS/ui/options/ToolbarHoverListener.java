package CVS.ui.options;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Enables the volatility entry while the mouse is over the component and
 * restores both entries when it leaves.
 */
class ToolbarHoverListener extends MouseAdapter {

	final OptionCalculatorWindow owner;

	/**
	 * A null owner fails here with NullPointerException, not at the first mouse event.
	 */
	ToolbarHoverListener(final OptionCalculatorWindow owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
		this.owner.enableVolatilityEntry();
	}

	@Override
	public void mouseExited(final MouseEvent e) {
		// Leaving always restores both entries, whatever entering enabled.
		this.owner.enableBothEntry();
	}
}
