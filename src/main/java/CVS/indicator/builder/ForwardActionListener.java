/*
 * Passes every action command string unchanged to the owner panel's handleAction, so the panel
 * decides what each command does.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.listener.StringActionListener;

class ForwardActionListener implements StringActionListener {

	final IndicatorBuilderPanel owner;

	ForwardActionListener(IndicatorBuilderPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(String command) {
		owner.handleAction(command);
	}
}
