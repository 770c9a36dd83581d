/*
 * Shows a localized warning, titled Warning, that there is no order entry server connection;
 * ActivateParkedOrderAction runs it when its connection check fails.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

class NotConnectedWarning2 extends RunnableTask
{
    NotConnectedWarning2( final ActivateParkedOrderAction action ) {
    }

    @Override
    protected void execute()
    {
        
        MessageWindow messageWindow = new MessageWindow( Messages.getMessage( "OrderEntry", "You are not connected to an Order Entry server." ) );
        
        messageWindow.showPopupTitled( CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage( "OrderEntry", "Warning" ), true );
    }
}
