/*
 * Relays show and hide events of the watched component to VisibilityAwarePane.updateVisibility,
 * passing the component's visibility as read when the event is handled.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.ComponentListenerAdapter;

import java.awt.event.ComponentEvent;
import java.util.Objects;

class VisibilityListener extends ComponentListenerAdapter {

	final VisibilityAwarePane owner;

	VisibilityListener(VisibilityAwarePane forView) {
		this.owner = Objects.requireNonNull(forView);
	}

	@Override
	public void handleShown(ComponentEvent e) {
		owner.updateVisibility(e.getComponent().isVisible());
	}

	@Override
	public void handleHidden(ComponentEvent e) {
		owner.updateVisibility(e.getComponent().isVisible());
	}
}
