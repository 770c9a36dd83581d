package CVS.contractview;

import java.util.Objects;

/**
 * Scrolls an option chain panel to a row on the event thread.
 */
class ChainScrollTask implements Runnable {

	private final int row;
	final OptionChainPanel panel;

	ChainScrollTask(OptionChainPanel panel, int row) {
		this.panel = Objects.requireNonNull(panel);
		this.row = row;
	}

	@Override
	public void run() {
		panel.scrollToRow(row);
	}
}
