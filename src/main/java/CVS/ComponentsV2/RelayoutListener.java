/*
 * Turns any action fired by a column into a relayout request on the panel.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class RelayoutListener implements StringActionListener {
	final ColumnLayoutPanel panel;

	RelayoutListener(ColumnLayoutPanel panel) {
		super();
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void actionPerformed(String name) {
		panel.requestLayout();
	}
}
