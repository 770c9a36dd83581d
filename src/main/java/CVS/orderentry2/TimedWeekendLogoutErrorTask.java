/*
 * Shows an error-level popup over the application's active window, with text from the OrderEntry
 * message id_timed_contingency_weekend_logout_error filled with the logout time and a newline
 * separator. The title comes from the OrderEntry bundle's Error message, unlike
 * WeekendLogoutErrorTask, which takes it from the General bundle.
 */
package CVS.orderentry2;

import CVS.CVSApplication;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.DateTime;
import CVS.util.RunnableTask;

import java.util.HashMap;
import java.util.Map;

class TimedWeekendLogoutErrorTask extends RunnableTask
{
    final DateTime logoutTime;

    TimedWeekendLogoutErrorTask(DateTime logoutTime)
    {
        this.logoutTime = logoutTime;
    }

    @Override
    protected void execute()
    {
        HashMap<String, String> data = new HashMap<String, String>(2);
        data.put("lineSeparator", "\n");
        // logoutTime must not be null, or toString throws here.
        data.put("logoutTime", logoutTime.toString());

        String message = Messages.getMessage("OrderEntry",
                "id_timed_contingency_weekend_logout_error", data);

        StyledTextPanel stp = new StyledTextPanel();
        stp.appendText(message);

        MessageWindow mi = new MessageWindow(stp, MessageWindow.errorLevel);
        mi.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages
                .getMessage("OrderEntry", "Error"), true);
    }
}
