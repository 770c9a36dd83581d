/*
 * Shows a fixed tooltip text through the shared TooltipController at the mouse position when the
 * pointer enters a component, and hides it on exit.
 */
package CVS.contractdetails;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.contractdetails.dialog.TooltipController;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Objects;

class FormulaMouseListener extends MouseListenerAdapter {

	private TooltipController tooltip;
	private String text;

	public FormulaMouseListener(InstrumentDetailsPane x, TooltipController t,
			String message) {
		super();
		// The pane is only checked for null and is not kept.
		Objects.requireNonNull(x);
		this.tooltip = t;
		this.text = message;
	}

	@Override
	public void handleEntered(MouseEvent e) {
		Component c = e.getComponent();
		if (c == null)
			return;

		tooltip.showTooltip(c, text, e.getX(), e.getY());
	}

	@Override
	public void handleExited(MouseEvent e) {
		tooltip.hideTooltip();
	}

}
