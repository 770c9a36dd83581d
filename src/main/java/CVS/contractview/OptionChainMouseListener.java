package CVS.contractview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * A left-button click on the options table buys, a right-button click sells; other buttons are
 * ignored.
 */
class OptionChainMouseListener extends MouseAdapter {

	final OptionChainPanel panel;

	OptionChainMouseListener(OptionChainPanel panel) {
		super();
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			panel.handleBuyClick(e.getPoint(), e.getClickCount());
		} else if (e.getButton() == MouseEvent.BUTTON3) {
			panel.handleSellClick(e.getPoint(), e.getClickCount());
		}
	}
}
