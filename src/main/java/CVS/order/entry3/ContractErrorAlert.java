/*
 * Shows the invalid-contract error message in an error-level message window over the application's
 * active window, titled with the localized "Error" text.
 */
package CVS.order.entry3;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.HashMap;

class ContractErrorAlert extends RunnableTask
{
    @Override
    public void execute()
    {
        // The message template receives "\n" as its lineSeparator variable.
        HashMap<String,String> vars = new HashMap<String,String>(1);
        vars.put("lineSeparator", "\n");
        
        String message = Messages.getMessage("OrderEntry", "id_error_invalid_contract", vars);
        MessageWindow window = new MessageWindow(message, true, MessageWindow.errorLevel);
        window.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Error"), true);
    }
}
