/*
 * Empties the owning TradingPanel's log area whenever its action fires; the panel must be non-null
 * at construction.
 */
package CVS.orderchart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class ClearTextListener implements ActionListener {
	final TradingPanel owner;

	ClearTextListener(TradingPanel panel) {
		Objects.requireNonNull(panel);
		owner = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.logArea.setText("");
	}
}
