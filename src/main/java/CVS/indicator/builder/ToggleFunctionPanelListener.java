/*
 * Ignores the command and makes the left splitter visible exactly when the left expandable panel
 * is expanded, keeping the two in step.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.listener.StringActionListener;

class ToggleFunctionPanelListener implements StringActionListener {

	final IndicatorBuilderPanel owner;

	ToggleFunctionPanelListener(IndicatorBuilderPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(String command) {
		owner.leftSplitter
				.setVisible(owner.leftExpandablePanel.isExpanded());
	}
}
