/*
 * Closes the pricing tester dialog when its action fires, by hiding it first and then disposing
 * it.
 */
package CVS.volatility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class CloseListener implements ActionListener {
	final PricingTesterDialog dialog;

	CloseListener(PricingTesterDialog dialog) {
		Objects.requireNonNull(dialog);
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		this.dialog.setVisible(false);
		this.dialog.dispose();
	}
}
