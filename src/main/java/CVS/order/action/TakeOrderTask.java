/*
 * Shows the fill dialog for the prepared fill inputs under the localized Take title, with the
 * owner's default take account. It then writes whether the user confirmed, and the chosen fill
 * details, into the shared result and destroys the dialog.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.orderentry3.FillDialog;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

class TakeOrderTask extends RunnableTask
{
    final ObjectList list;
    
    final TakeResult result;

    final TakeAction owner;
    
    TakeOrderTask(TakeAction owner, ObjectList list, TakeResult result)
    {
        this.list = list;
        this.result = result;
        this.owner = owner;
    }
    
    @Override
    protected void execute()
    {
        FillDialog fillDialog = new FillDialog(list.getView(), owner.defaultTakeAccount);
        fillDialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                Messages.getMessage("OrderEntry", "Take"), true);

        result.success = fillDialog.isConfirmed();
        result.positions = fillDialog.getSelections();
        fillDialog.destroy();
    }
}
