/*
 * Runs a yes/no confirmation for one order and hands back the user's answer. confirm answers false
 * without asking in console or servlet builds. Otherwise showDialog opens an
 * InteractiveConfirmDialog, first moving onto the Swing event thread through ConfirmationTask and
 * invokeAndWait so that the caller waits for the answer. The answer is kept in approved, which
 * confirm returns; after release the order is gone and no dialog is shown.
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
// Notion: the class handles the procedure of confirmation for the 
//         order routing algorithms that can not be executed without user confirmation
//
//--------------------------------------------------------------------		

public class InteractiveConfirmation extends LifecycleObject {

	// input
	
	private AbstractOrder order;	
   private AccountDescription account;
	
   // result
   
	private boolean approved;
	
   //--------------------------------------------------------------------
	//
	// constructor/creator
	//
	//--------------------------------------------------------------------		
	
	public InteractiveConfirmation(AbstractOrder order, AccountDescription account) {
		super();
		
		this.order = order;
		this.account = account;
		
		// Starts false, so an error or a missing order ends as a refusal.
		approved = false;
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
	// confirmation 
	//
	//--------------------------------------------------------------------		

	public boolean confirm() {
	  
		try {
		   // Console and servlet builds have no one to ask, so the answer is a refusal.
		   if (ProductConfig.isConsoleOrServlet())  {
               
		      // reject
               
		      approved = false;
		   } else {
               
   			// open the dialog
         
   			showDialog();
		   }
			
		} catch (Throwable e) {
			// Errors are reported and not rethrown; whatever approved holds at that point is
			// returned.
			ErrorReporter.report(e, getClass(), "CONT - interactive contingency confirmation");
		}

		return approved;	
	} 
	
	//--------------------------------------------------------------------
	//
	// ui thread
	//
	//--------------------------------------------------------------------	
	
	final void showDialog() {
		
		// Off the event thread, the method re-enters itself there through ConfirmationTask and
		// waits, so approved is set before confirm reads it.
		if (! SwingUtils.isOnEventThread()) {
	   	ConfirmationTask task = new ConfirmationTask(this);
	      SwingUtils.invokeAndWait(task);
	      return;
		}

		// Copied into a local; a null order, as after release, shows nothing and leaves approved
		// unchanged.
		final AbstractOrder currentOrder = order; 
		if (currentOrder != null) {
			try {
				// The popup is anchored to the active window, or to the workspaces frame when no
				// window is active.
				Component component = CVSApplication.getInstance().getActiveWindow2();
				if (component == null)  component = CVSApplication.getInstance().getWorkspacesFrame();
				
				// create the dialog
				
				InteractiveConfirmDialog dialog = new InteractiveConfirmDialog(currentOrder, account);
				
				// open the dialog
				
				dialog.showPopupOnTop(component, true);
				
				// Read after showPopupOnTop returns and before the dialog is released.
				approved = dialog.isApproved();

				// close the dialog
				
				dialog.release();
				
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "CONT - show the ineractive contingency confirmation");
			}
		}
	}

}
