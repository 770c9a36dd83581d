/*
 * Tells the user that an order's algorithm is restricted on its market, without asking for a
 * decision. check does nothing in console or servlet builds; otherwise showDialog opens a
 * RestrictionDialog, first moving onto the Swing event thread through RestrictionTask and
 * invokeAndWait so that the caller waits until the dialog is done. It follows the same steps as
 * InteractiveConfirmation but keeps no result. After release the order is gone, and no dialog
 * appears.
 */
package CVS.contingency2;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.order.algo.AbstractOrder;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;

//--------------------------------------------------------------------
//
// Notion: the class handles the procedure of informing the user about 
//         order routing algorithms that are restricted for the market
//
//--------------------------------------------------------------------		

public class InteractiveRestriction extends LifecycleObject {

	// input
	
	private AbstractOrder order;	
   private AccountDescription account;
	
   //--------------------------------------------------------------------
	//
	// constructor/creator
	//
	//--------------------------------------------------------------------		
	
	public InteractiveRestriction(AbstractOrder order, AccountDescription account) {
		super();
		
		this.order = order;
		this.account = account;
	}


	//--------------------------------------------------------------------
	//
	// release data
	//
	//--------------------------------------------------------------------	

	@Override
	public void release() {
	   // A second or later release returns at once.
	   if (isReleased2())  return;

		order = null;	
		account = null;
		
	 	super.release();
	}
	
   //--------------------------------------------------------------------
	//
	// check 
	//
	//--------------------------------------------------------------------		

	public void check() {
	  
		try {
		   // Only non-console, non-servlet builds show anything; errors are reported and do not
		   // reach the caller.
		   if (!ProductConfig.isConsoleOrServlet())
               showDialog();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "CONT - interactive contingency restriction");
		}

	} 
	
	//--------------------------------------------------------------------
	//
	// ui thread
	//
	//--------------------------------------------------------------------	
	
	final void showDialog() {
		
		// Off the event thread, the method re-enters itself there through RestrictionTask and
		// blocks until that run finishes.
		if (! SwingUtils.isOnEventThread()) {
	   	RestrictionTask task = new RestrictionTask(this);
	      SwingUtils.invokeAndWait(task);
	      return;
		}

		// A null order, as after release, shows nothing.
		final AbstractOrder currentOrder = order; 
		if (currentOrder != null) {
			try {
				// Anchored to the active window, falling back to the workspaces frame.
				Component component = CVSApplication.getInstance().getActiveWindow2();
				if (component == null)  component = CVSApplication.getInstance().getWorkspacesFrame();
				
				// create the dialog
				
				RestrictionDialog dialog = new RestrictionDialog(currentOrder, account);
				
				// open the dialog
				
				dialog.showPopupOnTop(component, true);

				// close the dialog
				
				dialog.release();
				
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "CONT - show the ineractive contingency restriction");
			}
		}
	}

}
