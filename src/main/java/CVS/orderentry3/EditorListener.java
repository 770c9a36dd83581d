package CVS.orderentry3;

import CVS.ComponentsV2.listener.StartStopListener;
import CVS.orderentry.support.PadListener;

import java.util.Objects;

/**
 * Feeds the quantity editor's Enter key and the quantity pad's buttons into the editor's action
 * handling, under the editor's command name. The pad's steps change the quantity first (never
 * below zero); its reset sets it to zero.
 */
class EditorListener implements StartStopListener, PadListener {

	final QuantityEditor owner;

	EditorListener(QuantityEditor owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void onStart() {
		owner.onEditorAction("editor");
	}

	/**
	 * Escape leaves the quantity as it is.
	 */
	@Override
	public void onStop() {
	}

	@Override
	public void onReset() {
		owner.setQuantity(0);
		owner.onEditorAction("editor");
	}

	@Override
	public void onIncrease(int step) {
		owner.setQuantity(owner.getQuantity() + step);
		owner.onEditorAction("editor");
	}

	@Override
	public void onDecrease(int step) {
		owner.setQuantity(Math.max(0, owner.getQuantity() - step));
		owner.onEditorAction("editor");
	}
}
