/*
 * Moves keyboard focus to the owner's account panel when the listened component gains an ancestor,
 * so typing starts in that panel without an extra click.
 */
package CVS.modules.orderentry.ui.papertrading;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

class FocusOnAncestorListener extends AncestorListenerAdapter {

	final ComponentsContingency owner;

	FocusOnAncestorListener(ComponentsContingency owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void handleAdded(AncestorEvent event) {
		owner.accountPanel.requestFocus();
	}
}
