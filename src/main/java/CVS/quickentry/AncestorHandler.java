/*
 * Repositions the quick-entry popup whenever an ancestor of its field moves, by queuing a
 * RefreshTask, but only while the popup is visible.
 */
package CVS.quickentry;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;
import CVS.util.SwingUtils;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

class AncestorHandler extends AncestorListenerAdapter {
	
	final QuickEntryPopup owner;
	
	AncestorHandler(QuickEntryPopup owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	public void handleMoved(AncestorEvent e) {
		if(this.owner.isVisible()) {
			SwingUtils.invokeLater(new RefreshTask(this));
		}
	}
}
