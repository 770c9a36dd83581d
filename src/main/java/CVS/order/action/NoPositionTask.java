/*
 * Shows a modal message window, titled with the text it was given, saying there is no position to
 * roll over, and destroys the window afterwards. RolloverAction queues it with invokeNowOrLater
 * when nothing is left to roll.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.orderentry.OrderEntrySettings;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

class NoPositionTask extends RunnableTask
{
    final String msg_title;

    NoPositionTask( RolloverAction owner, String msg_title )
    {
        this.msg_title = msg_title;
    }
            
    @Override
    protected void execute()
    {
        // The text is looked up under RolloverAction's component name, the same bundle the
        // rollover uses for its title.
        String msg = Messages.getMessage(RolloverAction.COMPONENT_NAME, "id_no_position_to_rollover_msg");
        MessageWindow msgWnd = new MessageWindow(msg, true, OrderEntrySettings.getInstance().getFont());
        msgWnd.showPopupTitled( CVSApplication.getInstance().getActiveWindow2(), msg_title, true );
        msgWnd.destroy();
    }
}
