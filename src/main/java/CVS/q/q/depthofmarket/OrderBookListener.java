/*
 * Keeps the owner panel in step with account events. An account change or an account-list change
 * calls onAccountChanged with a false flag, and the start and end of a data load disable and
 * re-enable the panel's buttons. A load event counts if its context is not an account, or if it is
 * the account shown: the owner's active account or, when there is none, the controller's current
 * account state.
 */
package CVS.q.q.depthofmarket;

import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryController;
import CVS.events.AccountNotifier;
import CVS.events.EventType;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

class OrderBookListener extends NoOpParkCareListener implements AccountNotifier 
{
	final DepthOfMarketPanel owner;
	
	OrderBookListener(DepthOfMarketPanel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}
	
    @Override
    public void notifyAccount(TradingMode mode, AccountDescription account)
    {
        owner.onAccountChanged(false);
    }

    @Override
    public void fireAccountListChanged(TradingMode mode) 
    {
        owner.onAccountChanged(false);
    }    
    
    @Override
    public void fireActionStarted(EventType eventID, Object context) 
    {
        if (eventID == EventType.LOADING_DATA) 
        {
            // only react to the account currently shown
            if (context instanceof AccountDescription) 
            {
                AccountDescription activeAccount = owner.getActiveAccount();
                if (activeAccount != null) 
                {
                    if (!activeAccount.equals(context)) 
                    {
                        return;
                    }
                } 
                else 
                {
                    // With no active account, the controller's current account state stands in as
                    // the account shown.
                    OrderEntryController oec = OrderEntryController.getInstance();
                    if (!context.equals(oec.getCurrentAccountState())) 
                    {
                        return;
                    }
                }
            }                
            // A context that is not an account, null included, skips the match and always disables
            // the buttons.
            owner.setButtonsEnabled(false);
        }
    }

    @Override
    public void fireActionEnded(EventType eventID, Object context) 
    {
        // Uses the same account filter as the start handler, so a load for another account neither
        // disables nor re-enables the buttons.
        if (eventID == EventType.LOADING_DATA) 
        {
            if (context instanceof AccountDescription) 
            {
                AccountDescription activeAccount = owner.getActiveAccount();
                if (activeAccount != null) 
                {
                    if (!activeAccount.equals(context)) 
                    {
                        return;
                    }
                } 
                else 
                {
                    OrderEntryController oec = OrderEntryController.getInstance();
                    if (!context.equals(oec.getCurrentAccountState())) 
                    {
                        return;
                    }
                }
            }
            owner.setButtonsEnabled(true);
        }
    }
}
