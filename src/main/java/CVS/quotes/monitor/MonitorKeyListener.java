package CVS.quotes.monitor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Keyboard trading on the quote table: with the setting on, plus buys and minus sells the
 * contract of the selected row.
 */
class MonitorKeyListener extends KeyAdapter {

	final QuoteMonitorPanel owner;

	MonitorKeyListener(QuoteMonitorPanel owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.isConsumed()) {
			return;
		}
		QuoteModel row = owner.getSelectedQuoteRow();
		if (row == null) {
			return;
		}
		if (owner.isPlusKey(e)) {
			owner.handleKeyPress(row, e);
			e.consume();
		} else if (owner.isMinusKey(e)) {
			owner.handleKeyRelease(row, e);
			e.consume();
		}
	}
}
