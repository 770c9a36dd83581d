/*
 * Shows a modal error-level message window with the text under id_multiple_rollover_open_close,
 * titled with the id_rollover_rejected message. RolloverAction waits for it before refusing the
 * rollover.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

class RolloverRejectedTask extends RunnableTask
{
    RolloverRejectedTask( RolloverAction owner )
    {
        
    }
    
    @Override
    protected void execute()
    {
        String msg = Messages.getMessage( RolloverAction.COMPONENT_NAME, "id_multiple_rollover_open_close");

        MessageWindow msgWnd = new MessageWindow(msg, true, MessageWindow.errorLevel);
        msgWnd.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                Messages.getMessage(RolloverAction.COMPONENT_NAME, "id_rollover_rejected"),
                true);
    }
}
