package CVS.forwardcurve;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the actions of the two colour controls (their ids) to the curve panel, which keeps them
 * in step.
 */
class EventBridge implements StringActionListener {
	final CurveSettingsPanel owner;

	EventBridge(CurveSettingsPanel owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void actionPerformed(String componentId) {
		owner.onComponentAction(componentId);
	}
}
