/*
 * String action listener that does nothing; the panel it receives is only checked for null.
 */
package CVS.orderchart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class IgnoredActionListener implements StringActionListener {
	IgnoredActionListener(TradingPanel panel) {
		Objects.requireNonNull(panel);
	}

	@Override
	public void actionPerformed(String title) {
	}
}
