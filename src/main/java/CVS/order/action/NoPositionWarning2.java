/*
 * Tells the user there is no position to add to, using the order entry font, and disposes the
 * window afterwards.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntrySettings;
import CVS.util.RunnableTask;

class NoPositionWarning2 extends RunnableTask
{
    final String message;
    
    NoPositionWarning2( final AddToPositionAction dialog, final String message ) {
        this.message = message;
    }
    
    @Override
    protected void execute()
    {
        final String messageText = Messages.getMessage( "OrderEntry", "There is no position to add to." );
        final MessageWindow messageWindow = new MessageWindow( messageText, true, OrderEntrySettings.getInstance().getFont() );
        // The constructor's message is used as the window title; the body text is always the fixed
        // localized sentence.
        messageWindow.showPopupTitled( CVSApplication.getInstance().getActiveWindow2(), message, true );
        messageWindow.dispose();
    }
}
