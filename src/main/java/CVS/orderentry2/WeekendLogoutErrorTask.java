/*
 * Shows an error-level popup over the application's active window, with text from the OrderEntry
 * message id_contingency_weekend_logout_error and a title from the General Error message. The two
 * placeholders, lineSeparator and logoutTime, are filled from a two-entry map, so logoutTime must
 * not be null.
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

class WeekendLogoutErrorTask extends RunnableTask
{
    final DateTime logoutTime;

    WeekendLogoutErrorTask(DateTime logoutTime)
    {
        this.logoutTime = logoutTime;
    }

    @Override
    protected void execute()
    {
        HashMap<String, String> data = new HashMap<String, String>(2);
        data.put("lineSeparator", "\n");
        data.put("logoutTime", logoutTime.toString());

        String message = Messages.getMessage("OrderEntry",
                "id_contingency_weekend_logout_error", data);

        StyledTextPanel stp = new StyledTextPanel();
        stp.appendText(message);

        MessageWindow mi = new MessageWindow(stp, MessageWindow.errorLevel);
        mi.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages
                .getMessage("General", "Error"), true);
    }

}
