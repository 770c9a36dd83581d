/*
 * Turns every account notification into a view refresh that is queued with
 * ThreadSupport.invokeLater().
 */
package CVS.M.orderentry;

import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;
import CVS.events.AccountNotifier;
import CVS.util.ThreadSupport;

class ServerStateListener implements AccountNotifier
{
	final OrderEntryStatusItem owner;
	
	ServerStateListener( OrderEntryStatusItem owner )
	{
		this.owner = owner;
	}

	@Override
	public void notifyAccount( TradingMode mode, AccountDescription ad )
	{
		// The mode and description are not used. Each notification queues its own RefreshViewTask.
		ThreadSupport.invokeLater( new RefreshViewTask( this ) );
	}
}
