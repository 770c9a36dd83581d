/*
 * Forwards the change button's string action to the preview panel, which rearranges its legs; the
 * type id is ignored.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ChangeActionListener implements StringActionListener {
	final OrderPreviewPanel panel;

	ChangeActionListener(OrderPreviewPanel panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;

	}

	@Override
	public void actionPerformed(String typeId) {
		panel.rearrangeLegs();
	}
}
