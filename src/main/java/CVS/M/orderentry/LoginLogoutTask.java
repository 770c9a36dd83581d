/*
 * A background worker that toggles the live-trading connection for one set of account settings. It
 * acts only when a non-PTS provider is provisioned and a live book exists. The current session
 * state decides the step: a connected session is logged out, a disconnected one is logged in, and
 * a session that is connecting or disconnecting is left alone.
 */
package CVS.M.orderentry;

import CVS.Provisioning;
import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.dom.connection.TradingSession;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

class LoginLogoutTask extends WorkerThread
{
	final AccountSettings loginInfo;
	
	LoginLogoutTask( LiveTradingMenuListener owner, String name, AccountSettings login )
	{
		super( name );
		// These settings are the only input the worker uses. If they are null, doWork() does
		// nothing.
		this.loginInfo = login;
	}

	@Override
	public void doWork()
	{
		try
		{
			boolean hasLiveTrading = Provisioning.getInstance().hasNonPtsProvider();
			if( hasLiveTrading )
			{
				Account book = OrderEntryAPI.getInstance().getBookForMode( TradingMode.LIVE );
				if( book != null && loginInfo != null )
				{
	                OrderEntryAPI apiObj = OrderEntryAPI.getInstance();
                    TradingSession liveSes = apiObj != null ? apiObj.getBookState( loginInfo ) : null;
                    // A missing API object or session counts as DISCONNECTED, so in that case the
                    // worker attempts a login.
                    ConnectionState liveCs = liveSes != null ? liveSes.getConnectionState() : ConnectionState.DISCONNECTED;
                    if( liveCs == ConnectionState.CONNECTED )
                    	book.logout( loginInfo, DisconnectReason.USER_ACTION );
	                else if( liveCs == ConnectionState.DISCONNECTED )
                    	book.login( loginInfo );
				}
			}
		}
		catch( Throwable t2 )
		{
			// Any failure, including an Error, is reported along with the settings instead of
			// leaving doWork().
			ErrorReporter.report( t2, getClass(), "exception at login_logout in OE Status Item (LiveTrading) for "+loginInfo );
		}
    }	
}
