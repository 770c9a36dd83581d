/*
 * Relays commands from the disk data source to the controller; on "Stop" it first detaches itself
 * and the source listener from the running request, drops the request and marks the controller
 * stopped.
 */
package CVS.volskew;

import CVS.ComponentsV2.listener.StringActionListener;

class StopActionListener implements StringActionListener {

	final VolSkewController owner;

	StopActionListener(VolSkewController owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(String command) {
		if (command.equals("Stop")) {
			if (owner.request != null) {
				owner.request.removeListener(owner.sourceListener);
				owner.request.removeActionListener(this);
				owner.request = null;
				owner.stopped = true;
				owner.source.getPanelState();
			}
		}

		// 	forward the command to the controller's listeners
		owner.fireAction(command);
	}
}
