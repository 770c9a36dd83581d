/*
 * Loads risk data for one account settings key on its own worker thread. load reads the order book
 * of the key's connected quote source and makes sure a representative risk account is cached. It
 * then queues a RiskItemTask in a LoaderTask for each qualifying order's account, and each task
 * asks the cache to refresh that account. The object releases itself when load ends, so an
 * instance serves a single start.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryAPI;
import CVS.dom.connection.QuoteSource;
import CVS.dom.connection.TradingSession;
import CVS.collections.ObjectListView;
import CVS.order.ConnectionState;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;
import CVS.util.LoaderTask;

class RiskDataLoader extends LifecycleObject {
    private OrderEntryCache riskStore;
    private AccountSettings key;
    private AccountsManager riskDataSource;
    
    public RiskDataLoader(AccountSettings key, AccountsManager riskDataSource, OrderEntryCache riskStore) {
        this.key = key;
        this.riskDataSource = riskDataSource;
        this.riskStore = riskStore;
    }
    
    /*  (non-Javadoc)
     * @see CVS.LifecycleObject#release()
     */
    @Override
    public void release() {        
        if (isReleased2())
            return;
        
        key = null;
        riskDataSource = null;
        riskStore = null;
        
        super.release();
    }
    
    /**
     * The new thread's doWork calls load; start does not wait for it.
     */
    public void start() {
        new RiskDataLoaderThread(this, "RiskDataLoader").start();
    }
    
    
    final void load() {
        try {
            // Returns early without error unless the book state is a QuoteSource that is CONNECTED
            // and holds at least one item, and the key has at least one ENTIRE_BOOK account.
            TradingSession quotes = OrderEntryAPI.getInstance().getBookState(key);
            
            if ((quotes instanceof QuoteSource) &&
                (quotes.getState() == ConnectionState.CONNECTED)) 
            {    
                QuoteSource qs = (QuoteSource)quotes;
                
                if (qs.count() == 0)
                    return;
                
                ObjectListView book = qs.snapshot();
                ObjectListView accounts = 
                        riskDataSource.getAccountsOfTypes(key, 
                                                          AccountType.ENTIRE_BOOK);
                
                if (accounts.size() == 0)
                    return;
                
                AccountDescription account = null;           
                
                // The first account that is a TradingRiskPosition contributes its risk leg, or
                // else the first PositionLeg marked as risk is taken as is; if neither exists, the
                // first account in the list is used.
                for (AccountDescription posLeg : (Iterable<AccountDescription>)accounts) {
                    if (posLeg instanceof TradingRiskPosition) {
                        account = ((TradingRiskPosition)posLeg).getRiskLeg();
                        break;
                    } else if ((posLeg instanceof PositionLeg) &&
                               (((PositionLeg)posLeg).isRisk())) {
                        account = posLeg;
                        break;
                    }
                }
                if (account == null)
                    account = (AccountDescription)accounts.first();
                
                // Only this representative account is loaded here; the per-order accounts below
                // are refreshed by the queued tasks.
                if (!riskStore.isCached(account)) {
                    riskStore.load(account);                    
                }
                
                // Caps the count given to the loader at 20: a book of 35 orders gives 20, and one
                // of 7 gives 7.
                int returned = Math.min(book.size(), 20);
                LoaderTask loader = new LoaderTask("ExecRiskDataLoader",
                                                  returned);
                
                // When the source is ready, only risk accounts that are either non-group accounts
                // without a nickname or groups of type RISK are queued; otherwise every risk
                // account found for an order is queued. An account reached by several orders is
                // queued once per order.
                boolean useInheritedProperties = qs.isReady();
                
                for (MessageView order : (Iterable<MessageView>)book) {
                    if (order == null) 
                        continue;
                    
                    account = OrderEntryAPI.getInstance().getAccountForRef(order);
                    
                    if ((account == null) || (!account.isRisk()))
                        continue;
                    
                    if (useInheritedProperties) {
                        if (((!(account instanceof AccountGroup2)) && 
                             (account.getNickname() == null)) ||
                            ((account instanceof AccountGroup2) &&
                             (account.getAccountType() == AccountType.RISK))) {
                            loader.add(new RiskItemTask(this, account));
                        }
                    } else
                        loader.add(new RiskItemTask(this, account));
                }
                
                loader.start();
                loader.release();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Risk Data Loader");
         } finally {
        
            // Runs on every path and clears key, riskDataSource and riskStore.
            release();
        }
    }

        
    /**
     * Called by each RiskItemTask, and it needs riskStore, which release sets to null.
     */
    final void addRisk(AccountDescription account) {
        riskStore.refreshAccount(account);
    }
}
