/*
 * Ignores the command and makes the right splitter visible exactly when the right expandable panel
 * is expanded, keeping the two in step.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.listener.StringActionListener;

class ToggleBuiltInPanelListener implements StringActionListener {

	final IndicatorBuilderPanel owner;

	ToggleBuiltInPanelListener(IndicatorBuilderPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(String command) {
		owner.rightSplitter.setVisible(owner.rightExpandablePanel
				.isExpanded());
	}
}
