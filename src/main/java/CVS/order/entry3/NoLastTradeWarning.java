/*
 * Shows a Yes/No confirmation with the no-last-trade message over the active window. The user's
 * answer is then stored in the shared ConfirmationHolder, whose volatile flag lets another thread
 * read it.
 */
package CVS.order.entry3;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.HashMap;

class NoLastTradeWarning extends RunnableTask
{
    final ConfirmationHolder holder;

    NoLastTradeWarning(ConfirmationHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public void execute()
    {
        HashMap<String,String> vars = new HashMap<String,String>(1);
        vars.put("lineSeparator", "\n");
        
        String message = Messages.getMessage("OrderEntry", "id_error_no_last_trade", vars);
        ConfirmationDialog dlg = new ConfirmationDialog(message, true, "Yes", "No",
                                                        null, null, IconLoader.loadIcon("Close Modern Large"));
        dlg.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Warning"), true);
        // The answer is recorded only after showPopupTitled returns; a null holder fails here with
        // a NullPointerException.
        holder.confirmed = dlg.wasConfirmed();
    }
}
