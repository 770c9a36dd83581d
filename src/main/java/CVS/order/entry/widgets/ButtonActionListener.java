/*
 * Turns start and stop signals into CancelReplacePanel actions: onStart passes "Submit" and onStop
 * passes "Cancel" to handleAction.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

class ButtonActionListener implements StartStopListener {

	final CancelReplacePanel panel;

	ButtonActionListener(CancelReplacePanel panel) {
		super();

		Objects.requireNonNull(panel);

		this.panel = panel;
	}

	@Override
	public void onStart() {
		panel.handleAction("Submit");
	}

	@Override
	public void onStop() {
		panel.handleAction("Cancel");
	}

}
