/*
 * Shows a fat-finger warning dialog over the given component and stores the user's confirmation in
 * the shared order flag's ready field, so whoever holds that flag sees the outcome. Approval and
 * refusal are each reported as events.
 */
package CVS.order.entry4;

import CVS.orderentry3.FatFingerWarningDialog;
import CVS.util.EventReporter;
import CVS.util.RunnableTask;

import java.awt.Component;

class FatFingerWarningAction extends RunnableTask
{
	@Override
    public void execute() 
	{
		FatFingerWarningDialog dialog = new FatFingerWarningDialog(false);
		dialog.showPopupOnTop(component, true);
		approvedFlag.ready = dialog.getConfirmed();
		if (approvedFlag.ready) {
			EventReporter.report("\tFatFingerWarning", component.getClass(), "FatFingerWarning approved.");
		} else {
			EventReporter.report("\tFatFingerWarning", component.getClass(), "FatFingerWarning NOT approved.");
		}
	}
	
	final Component component;
	final OrderFlag approvedFlag;
	
	FatFingerWarningAction(ContingencyEntryPanel parent, Component component, OrderFlag flag)
	{
		this.component = component;
		this.approvedFlag = flag;
	}
}
