/*
 * Requests keyboard focus for the owning window's footer box whenever the watched component or one
 * of its ancestors becomes shown; move and removal events do nothing.
 */
package CVS.strategy.config;

import java.util.Objects;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class AncestorFocusListener implements AncestorListener{
	final StrategyConfigWindow owner;
	AncestorFocusListener(StrategyConfigWindow owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	public void ancestorAdded(AncestorEvent event) {
		// The request is skipped while the footer box is still null.
		if(owner.controls.footerBox != null){
      owner.controls.footerBox.requestFocusInWindow();
    }
	}
	public void ancestorMoved(AncestorEvent event) {}
	public void ancestorRemoved(AncestorEvent event) {}
}
