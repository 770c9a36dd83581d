/*
 * Moves keyboard focus into the owning panel's search field when the panel reports an added
 * ancestor.
 */
package CVS.news.ui;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

class AncestorFocusListener extends AncestorListenerAdapter {

	final NewsSearchPanel owner;
	
	AncestorFocusListener(NewsSearchPanel owner) {
		super();
		this.owner= Objects.requireNonNull(owner);
	}
	
	@Override
	public void handleAdded(AncestorEvent event) {
		super.handleAdded(event);
		// The panel creates this listener in a field initializer, so an event could arrive before
		// its constructor assigns searchField.
		if (owner.searchField != null) {
			owner.searchField.requestFocus();
		}
	}
}
