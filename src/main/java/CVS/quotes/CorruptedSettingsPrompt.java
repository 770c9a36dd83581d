/*
 * Runs as a task that builds the corrupted-server-settings confirmation with a localized message
 * and shows it on top of the active window. The dialog is then handed back through the shared
 * ResultHolder, so the caller can poll it for when it closes and whether it was confirmed.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.HashMap;

class CorruptedSettingsPrompt extends RunnableTask
{
    final ResultHolder holder;

    CorruptedSettingsPrompt(ResultHolder resultHolder)
    {
        super();
        holder = resultHolder;
    }

    @Override
    public void execute()
    {
        // The message template receives a newline for its separator placeholder.
        HashMap hashMap = new HashMap(1);
        hashMap.put("separator", "\n");
        String dialogMessage = Messages.getMessage("General", "corrupted_server_settings", hashMap);
        final ConfirmationDialog dialog = new ConfirmationDialog(dialogMessage, "Yes", "No", null, IconLoader.loadIcon("Close Modern Large"));
        dialog.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
        // Stored only after the popup has been shown; SettingsManager reads it once invokeAndWait
        // returns.
        holder.value = dialog;
    }
}
