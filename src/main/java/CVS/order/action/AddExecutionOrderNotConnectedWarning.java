/*
 * Shows a warning titled Warning over the application's active window, saying there is no order
 * entry server connection; AddExecutionOrderAction queues it when its connection check fails.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

class AddExecutionOrderNotConnectedWarning extends RunnableTask
{
    AddExecutionOrderNotConnectedWarning( final AddExecutionOrderAction action ) {
    }

    @Override
    protected void execute()
    {
        MessageWindow messageWindow = new MessageWindow( Messages.getMessage( "OrderEntry", "You are not connected to an Order Entry server." ) );
        messageWindow.showPopupTitled( CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage( "OrderEntry", "Warning" ), true );
    }
}
