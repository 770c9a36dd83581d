package CVS.openpositions;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.orderentry.DisplayMode;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.orderentry2.AccountDescription;

/**
 * Manager for the "Open Positions" dialog.
 */
public class OpenPositionsManager extends LifecycleObject {
	private OpenPositionsDialog dialog;

	/**
	 * Show the dialog, creating it when there is none yet.
	 */
	public void show(AccountDescription account, OrdersAndPositionsMonitorSettings description, DisplayMode dom) {
		// A dialog that reports canClose is dropped, so a new one is built instead of bringing a
		// stale one to the front.
		if(this.dialog != null && this.dialog.canClose()) this.dialog = null;
	    if(this.dialog == null) {
	        this.dialog = new OpenPositionsDialog(account,description, dom);
	        // dialog window type
	        this.dialog.setWindowType(2);
	        this.dialog.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(),false);
		} else {
			this.dialog.bringToFront();
		}
	}

	@Override
	public void release() {
		// Only the reference is dropped; the dialog is not closed here.
		this.dialog = null;
	}
}
