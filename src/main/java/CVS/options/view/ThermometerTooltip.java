/*
 * Tooltip whose painting is handled by a MoneynessToolTipUI built for one strike; setRange
 * forwards both positions to that UI.
 */
package CVS.options.view;

import CVS.cache.ContractCode;

import java.awt.Insets;

import javax.swing.JToolTip;

class ThermometerTooltip extends JToolTip {

	private final MoneynessToolTipUI ui;

	public ThermometerTooltip(ContractCode strike) {
		ui = new MoneynessToolTipUI(strike);
		this.setUI(ui);
	}

	/**
	 * keeps the custom UI from being replaced
	 */
	public void updateUI() { }

	@Override
	public Insets getInsets() {
		Insets i = super.getInsets();
		// Adds 3 pixels at the top, bottom and left of the superclass insets, leaving the right
		// side unchanged.
		i.top += 3;
		i.bottom += 3;
		i.left += 3;
		return i;
	}

	public void setRange(double lowerPosition, double upperPosition) {
		ui.update(lowerPosition, upperPosition);
	}
}
