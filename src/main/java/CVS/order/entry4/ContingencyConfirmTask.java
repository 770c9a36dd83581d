/*
 * Task run on the OEContingency context after Yes: if the entry panel allows closing it marks the
 * window confirmed and hides it, otherwise it schedules ContingencyRefreshTask through
 * ThreadSupport.invokeLater to re-enable the buttons.
 */
package CVS.order.entry4;

import CVS.util.RunnableTask;
import CVS.util.ThreadSupport;

import java.util.Objects;

class ContingencyConfirmTask extends RunnableTask
{
	final ContingencyEditorWindow owner;
	
	ContingencyConfirmTask(ContingencyEditorWindow owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	protected void execute()
	{
       if (owner.contingency.allowsClose())
       {
           owner.confirmed = true;
           owner.hidePopup();
       }
       else
       {
           ThreadSupport.invokeLater(new ContingencyRefreshTask(this));
       }
       
	}
}
