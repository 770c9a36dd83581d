/*
 * A background worker that connects or disconnects the paper-trading book. It runs only if the
 * controller is in paper mode and the paper book's current settings are the very same object as
 * the settings the task was given. Once those checks pass, a CONNECTED session is logged out, a
 * DISCONNECTED or missing session is logged in, and a session that is connecting or disconnecting
 * is left unchanged.
 */
package CVS.M.orderentry;

import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.Account;
import CVS.dom.connection.TradingSession;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

class PaperLoginLogoutTask extends WorkerThread
{
	final AccountSettings loginInfo;
	
	PaperLoginLogoutTask( PaperTradingMenuListener owner, String name, AccountSettings login )
	{
		super( name );
		this.loginInfo = login;
	}
	
	@Override
    public void doWork()
    {
        try
        {
            OrderEntryController controller = OrderEntryController.getInstance();
            TradingMode paperTradingMode = TradingMode.PAPER;
            final TradingMode actualTradingMode = controller.getTradingMode();
            if( actualTradingMode == paperTradingMode )
            {
                final Account book = OrderEntryAPI.getInstance().getBookForMode( paperTradingMode );
                if( book != null )
                {
                    final AccountSettings login = book.getAccountSettings();
                    // This is an identity comparison: an equal but distinct settings object does
                    // not match, and then nothing happens.
                    if( login != null && login == loginInfo )
                    {
                        OrderEntryAPI apiObj = OrderEntryAPI.getInstance();
                        TradingSession paperSes = apiObj != null ? apiObj.getBookState( loginInfo ) : null;
                        ConnectionState cs = paperSes != null ? paperSes.getConnectionState() : ConnectionState.DISCONNECTED;
                        if( ConnectionState.CONNECTED == cs )
                            book.logout( book.getAccountSettings(), DisconnectReason.USER_ACTION );
                        else if( ConnectionState.DISCONNECTED == cs )
                            book.login( book.getAccountSettings() );
                    }
                }
            }
        }
        catch( Throwable t )
        {
            // Any failure, including an Error, is reported along with the settings, and the worker
            // then returns.
            ErrorReporter.report( t, getClass(), "exception at login_logout in OE Status Item (PaperTrading) for "+loginInfo );
        }
    }	
}
