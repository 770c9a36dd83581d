/*
 * Shows a warning-level popup with no parent window, its text taken from the OrderEntry message
 * id_contingency_session_closed with the logout time and a newline separator filled in, and its
 * title from the General Warning message.
 */
package CVS.orderentry2;

import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.DateTime;
import CVS.util.RunnableTask;

import java.util.HashMap;
import java.util.Map;

class SessionClosedWarningTask extends RunnableTask
{
    final DateTime logoutTime;

    SessionClosedWarningTask(DateTime logoutTime)
    {
        this.logoutTime = logoutTime;
    }

    @Override
    protected void execute()
    {
        HashMap<String, String> data = new HashMap<String, String>(2);
        data.put("lineSeparator", "\n");
        // logoutTime must not be null, or toString throws inside execute.
        data.put("logoutTime", logoutTime.toString());
        String message = Messages.getMessage("OrderEntry",
                "id_contingency_session_closed", data);

        StyledTextPanel stp = new StyledTextPanel();
        stp.appendText(message);

        MessageWindow mi = new MessageWindow(stp, MessageWindow.warningLevel);
        mi.showPopupTitled(null, Messages.getMessage("General", "Warning"), true);
    }

}
