/*
 * Callbacks for a popup being shown, hidden, updated or reset.
 */
package CVS.contract;

public interface PopupStateListener {
	void onShow();
	
	void onHide();
	
	void onUpdate();
	
	void onReset();
}
