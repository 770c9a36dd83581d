package CVS.rfq;

import CVS.cache.TextLayer;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServerAPI;
import CVS.quotes.Rfq;
import CVS.util.ContextRegistry;
import CVS.util.Executable;
import CVS.util.NamedRunner;
import CVS.util.RunnableTask;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterException;
import CVS.LifecycleObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 *   Keeps the quotes of the visible RFQ rows registered at the quote server.
 */
public class QuoteRegistry
    extends LifecycleObject 
    implements Executable, RfqMerger, SelectionListener
{
    /**
     * Triggers fired on every registration change and on every underlying update.
     */
    private CVS.collections.ObjectList triggers;
    
    /**
     *   The rfq collection - latest updates
     */
    RfqCollection quotes;
    
    /**
     *   The selected row(s) indexes in table model (visible rows)
     */
    private int fromRow = -1, toRow = -1;

    
    /**
     *   The visible quotes
     */
    private HashSet visibleQuotes;
    
    /**
     *   The registered quotes
     */
    private HashMap registered;
    
    /**
     *   Refresh on selection changed
     */
    private RefreshTask2 refreshTask;
    
    /**
     *   The scheduler for the delayed refresh
     */
    private TimerGroup scheduler;

    /**
     *   The RFQ module settings
     */
    private RfqModule settings;
    
    /**
     *   Need a reference to the host module to resolve the 
     * filters
     */
    private RfqTableModel host;
    
    /**
     *   Handles the events notified by Quote models
     */
    private QuoteListener listener;
    
    /**
     *   Runs the registration and release tasks
     */
    private NamedRunner worker;

    
    //  guards the registered and visibleQuotes data structures
    private Object lock = new Object();

    
    /**
     * 
     * @param settings
     * @param panel
     */
    public QuoteRegistry(RfqModule settings, RfqTableModel panel) {
        this.settings = settings;
        host = panel;
        listener = new QuoteListener(this);
        worker = ContextRegistry.getOrCreateInstance().getContext("RFQ Registration");
        scheduler = TimerRegistry.getInstance().getDefaultGroup();
        
        refreshTask = new RefreshTask2(this);

        registered = new HashMap();
        visibleQuotes = new HashSet();
        
        triggers = new CVS.collections.ObjectList(1);
        
        //  default scope is back
        scope = CVS.cache.TextLayer.BACK;
    }
    

    @Override
    public void release()
    {
        // Repeated release is a no-op.
        if(isReleased2()) 
            return;
    
        triggers.release();
        
        // Cancelled first so a pending refresh cannot re-register quotes during teardown.
        refreshTask.cancelSafely();
        refreshTask = null;
        
        // release the quotes
        refreshSubscriptions(true);
        
        // worker is dropped only after the release task was enqueued on it. The task holds its own
        // copy of the contracts.
        worker = null;
        quotes = null;
        scheduler = null;
        host = null;
        settings = null;
        listener = null;
        super.release();
    }
    
    
    
    /**
     *   Returns the quotes that must be registered at quote server
     */
    private CVS.collections.ObjectList collectNewQuotes()
    {
        
        // Stays null, not an empty list, when every visible contract is already registered.
        // Callers check for null.
        CVS.collections.ObjectList set = null;
        
        synchronized(lock) {
            for(Iterator i=visibleQuotes.iterator(); i.hasNext(); ) {
               CVS.contract.Contract q = (CVS.contract.Contract)i.next();
               
               if(!registered.containsKey(q)) {
                   if(set == null) set = new CVS.collections.ObjectList();
                   set.add(q);
               }
            }
        }
        
        return set;
    }

    /**
     *   Returns the quotes that must be released at quote server
     */
    private CVS.collections.ObjectList collectRemovedQuotes()
    {
        CVS.collections.ObjectList set = null;
        
        synchronized(lock) {
            for(Iterator i=registered.keySet().iterator(); i.hasNext(); ) {
                CVS.contract.Contract q = (CVS.contract.Contract)i.next();
                
                if(!visibleQuotes.contains(q)) {
                    if(set == null) set = new CVS.collections.ObjectList();
                    set.add(q);
                }
            }
        }
        
        return set;
    }
    

    /**
     *   Releases all registered quotes.
     * 
     * @param silently
     */
    private void refreshSubscriptions(boolean silently)
    {
        // Contracts are copied under the lock, and the release task runs later on the worker,
        // outside it. A task is enqueued even when nothing is registered.
        CVS.collections.ObjectList quotesClone = new CVS.collections.ObjectList();
        
        synchronized(lock) {
            for(Iterator i=registered.keySet().iterator(); i.hasNext(); ) {
                CVS.contract.Contract contract = (CVS.contract.Contract)i.next();
                quotesClone.add(contract);
            }
        }
            
        SpreadLeggerPanel task = new SpreadLeggerPanel(this, quotesClone, silently);
        
        worker.enqueue(task);
    }
    
    
    

    @Override
    public void merge(RfqCollection oldSet, RfqCollection currList)
    {
        // Only the current collection is used.
        updateRows(currList);
    }



    /**
     *   Called when the table row selection changes - schedules the refresh
     * of the quotes for the visible rows.
     */
    @Override
    public synchronized void onSelectionChanged(int firstRow, int lastRow)
    {
        // Unscheduled first so a run of selection changes leads to one refresh, 250 ms after the
        // last.
        scheduler.unscheduleTask(refreshTask);
        
        // A negative toRow means no range, and then all rows count as visible.
        toRow = lastRow;
        fromRow = firstRow;
        
        if(!isSubscriptionEnabled() && !isPriceTableActive()) {
            if(quotes != null) {
                refreshSubscriptions(false); // simply release the quotes
            }
        }
        else if(quotes != null) {
            // refresh the view in 250 milis
            scheduler.scheduleAfter(refreshTask, 250L);
        }
    }


    
    /**
     *   Gets the quote model associated with the contract of <code>rfq</code>.
     * 
     * @param rfq   the RFQ you want to get the QuoteModel instance for
     * @return the QuoteModel for underlying rfq or null if not found.
     */
    public QuoteModel findQuote(Rfq rfq)
    {
        QuoteModel r = null;
        synchronized(lock) {
            // Null when the contract is not registered. rfq must not be null.
            r = (QuoteModel)registered.get(rfq.getContract());
        }
        return r;
    }

    
    
    /**
     *   Called whenever the visible quotes change - adjust the registrations accordingly.
     * 
     * @param q
     */
    public void updateRows(RfqCollection q)
    {
        storeQuotes(q);
        
        // Registrations change only in the FORE scope. In BACK the visible set is still updated
        // but nothing is sent. They are compared on the worker, after the tasks queued before it,
        // so a release still queued (as at a move to BACK) is not taken for a registration.
        if (scope == TextLayer.FORE) {
            worker.enqueue(new RunnableTask() {
                @Override
                protected void execute() {
                    CVS.collections.ObjectList quotes = collectNewQuotes();
            
                    if(quotes != null && quotes.size() > 0) {
                        // New registrations are made before releases.
                        subscribe(quotes.getView());
                    }
    
                    quotes = collectRemovedQuotes();
    
                    if(quotes != null && quotes.size() > 0) {
                        unsubscribe(quotes.getView(), true);
                    }
                }
            });
        }
    }
    
    private boolean isPriceTableActive()
    {
        RfqTableModel host = this.host;
        if(host == null)
            return false;
        return host.hasPriceColumns();
    }
    
    private boolean isSubscriptionEnabled()
    {
        return true;
    }
    
    private void storeQuotes(RfqCollection openOrders)
    {
        // Kept so later refreshes and scope changes work on the latest collection.
        quotes = openOrders;
        
        // contract names already added - avoid duplicates
        HashSet set = new HashSet();
        
        if(isPriceTableActive()) {
            synchronized(lock) {
                // In price table mode, visible contracts are only added and never cleared here,
                // with duplicates judged by contract name.
                for(Iterator i=openOrders.iterator(); i.hasNext(); ) {
                    Rfq vo = (Rfq)i.next();
                    CVS.contract.Contract q = vo.getContract();
                    if(q != null && !set.contains(q.getName())) {
                        visibleQuotes.add(q);
                        set.add(q.getName());
                    }
                }
            }
        }
        else {
            //  clear all contracts 
            synchronized(lock) {
                // Otherwise the visible contracts are rebuilt from scratch.
                visibleQuotes.clear();
        
                if(toRow < 0) { 
                    // all table is visible
                    for(int i=0; i < openOrders.size(); ++i) {
                        Rfq vo = openOrders.get(i);
                        CVS.contract.Contract q = vo.getContract();
                        if(q != null && !visibleQuotes.contains(q)) {
                            visibleQuotes.add(q);
                        }
                    }
                }
                else {
                    // The range is clipped to the collection: rows 5..9 of 7 rows take indices 5
                    // and 6. Here duplicates are judged by name, in the all-rows branch by
                    // contract equality.
                    for(int index=fromRow; index <= toRow && index < openOrders.size(); ++index) {
                        Rfq order = openOrders.get(index);
                        CVS.contract.Contract q = order.getContract();
                        if(q != null && !set.contains(q.getName())) {
                            visibleQuotes.add(q);
                            set.add(q.getName());
                        }
                    }
                }
            }
        }
        
        set.clear();
    }

    
    /**
     *   Called when the settings were updated.
     */
    @Override
    public void execute()
    {
        CVS.util.ConsoleLogger.println("RFQ - settings updated");
        if(!isSubscriptionEnabled() && !isPriceTableActive()) {
            refreshSubscriptions(false);
        }
        else if(quotes != null) {
            updateRows(quotes);
        }
    }



    /**
     * 
     * @param trigger
     */
    public void addListener(Trigger trigger)
    {
        triggers.add(trigger);
    }
    
    
    
    /**
     * 
     * @param trigger
     */
    public void removeListener(Trigger trigger)
    {
        triggers.removeIdentity(trigger);
    }
    
    
    
    
    /**
     *   Notify all the triggers.
     */
    final void notifyListeners()
    {
        for(Iterator i=triggers.iterator(); i.hasNext(); ) {
            Trigger trigger = (Trigger)i.next();
            trigger.fire();
        }
    }
    
    
    
    
    
    /**
     *   Registers the given quotes at the quote server.
     * 
     * @param quotes
     */
    void subscribe(CVS.collections.ObjectListView quotes)
    {
        // The task may run after release, and then nothing is requested.
        if(isReleased2())
            return;
        
        CVS.collections.ObjectListView list = ServerAPI.getInstance().getQuoteHandler().fetchQuotes(quotes, BidAskMode.TOP_BID_ASK);
        synchronized(lock) {
            for(Iterator i=list.iterator(); i.hasNext(); ) {
                QuoteModel model = (QuoteModel)i.next();
                
                //  receive notifications about this quote
                model.addListener(listener);
                // Keyed by the model's underlying contract, the same key findQuote and unsubscribe
                // use.
                registered.put(model.getUnderlying(), model);
            }
        }
        
        // When new quotes arrive in price table mode, the current filter expression is applied
        // again. A bad expression is reported, not thrown.
        if(list.size() > 0 && isPriceTableActive()) {
            FilterManager filterManager = host.getSelectionHolder().getTable();
            try {
                filterManager.applyExpression(filterManager.getExpression());
            }
            catch (FilterException e) {
                CVS.util.ErrorReporter.report(e, getClass(), "RFQ - update the filter at register");
            }
        }
        
        notifyListeners();
    }
    
    
    /**
     *   Releases the given quotes at the quote server.
     * 
     * @param quotes
     * @param notify false when releasing silently, as at release: no trigger fires
     */
    void unsubscribe(CVS.collections.ObjectListView quotes, boolean notify)
    {
        // The server release happens before the local entries are removed. Contracts missing from
        // the map are still removed, without a listener to detach.
        ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(quotes, BidAskMode.TOP_BID_ASK);
        synchronized(lock) {
            
            for(Iterator i=quotes.iterator(); i.hasNext(); ) {
                CVS.contract.Contract q = (CVS.contract.Contract)i.next();
                QuoteModel oldModel = (QuoteModel)registered.get(q);
                if(oldModel != null)
                    oldModel.removeListener(listener);
                registered.remove(q);                
            }
        }
        
        if(notify)
            notifyListeners();
    }
    
    
    
    final void clearAll()
    {
        synchronized(lock) {
            // Clears local state only. Nothing is released at the server.
            visibleQuotes.clear();
            registered.clear();
        }
    }

    
    
    
    /**
     *   The layer of this module - quotes are registered only in front.
     */
    private CVS.cache.TextLayer scope; 
    
    
    /**
     * Scope controls the scope in determining 
     * which rows are subscribed/visible.
     */
    public void setScope(CVS.cache.TextLayer state)
    {
        // The same scope does no work. With no stored collection, only the scope changes.
        if(scope == state)
            return;
        scope = state;
        
        if(quotes != null) {

            if(scope == CVS.cache.TextLayer.BACK) {
                // Moving to BACK releases all registered quotes. Moving to FORE registers the
                // visible ones again.
                refreshSubscriptions(false);
            }
            else {
                updateRows(quotes);
            }
        }
    }
    
}
