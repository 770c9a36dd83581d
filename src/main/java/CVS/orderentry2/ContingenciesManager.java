/*
 * Keeps the contingent orders of the order-entry host in an ordered ObjectList plus a Hashtable
 * keyed by contingency id, and records group membership for grouped adds in an OrderGroupCache.
 * New contingencies come in through addContingency or addContingencies, which clear the affected
 * accounts and check the market quote first. Saved ones come in through loadContingencies, which
 * reads a per-trading-mode XML setting. Both paths end in addInternal, which assigns a key, runs
 * the restriction and confirmation checks, subscribes quotes, registers with the trading adapter
 * and fires an added event; removeContingencyAt undoes those steps. Quote updates reach
 * onOrderUpdate, and applyPriceUpdate forwards snapshots to the contingencies that watch price
 * changes. Per-account lookups cache the result for the last account, and the public add and
 * remove methods clear that cache after changing the list.
 */
package CVS.orderentry2;

import CVS.CVSApplication;
import CVS.ComponentsV2.PopupContent;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.r.order.MessageView;
import CVS.r.order.AccountSettings;
import CVS.r.order.Security;
import CVS.order.event.ExecutionListener;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.text.codec.BuySellCodec;
import CVS.quotes.BidAskMode;
import CVS.quotes.LoadKey;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.SnapshotMode;
import CVS.quotes.SpecializedSnapshotApi;
import CVS.quotes.QuoteType;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryBase;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.order.log.AuditEventBuilder;
import CVS.order.log.FieldTag;
import CVS.order.log.OrderActivityLogManager;
import CVS.order.log.OrderLogEntry;
import CVS.order.log.ParamMap;
import CVS.contingency.ContingencyLog;
import CVS.contingency.ContingencyRole;
import CVS.contingency.ContingencyUtils;
import CVS.contingency.ContingencyXmlInterpretor;
import CVS.contingency.ExecutionEvent;
import CVS.contingency.Label2;
import CVS.contingency.OrderCallback;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderFactory;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.contingency.QuoteSnapshot;
import CVS.contingency2.ContingencyManager;
import CVS.contingency2.InteractiveConfirmation;
import CVS.contingency2.InteractiveRestriction;
import CVS.order.algo.AbstractOrder;
import CVS.events.DispatcherListener;
import CVS.orderentry.watermark.FrameManager;
import CVS.q.u.orderbook.OrderGroupCache;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderbook.OrderScope;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.util.ContextRegistry;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils2;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The manager adds itself as an execution listener on its own quote cache in the constructor, so
 * quote changes for subscribed contracts arrive in onOrderUpdate.
 */
public class ContingenciesManager extends OrderEntryBase implements SessionHost, OrderCallback, ExecutionListener {

    /**
     * Maps contingency id strings to contingencies; writes and nextKey's probes synchronize on the
     * map itself, and a contingency only enters it at the end of addInternal.
     */
    Hashtable contingencyMap;
    /**
     * All managed contingencies in insertion order, whatever their status; lookups, persistence,
     * expiry handling and quote refresh all iterate this list by index.
     */
    ObjectList contingencies;
    /**
     * Group records built by saveState and addContingencies: each group id holds the set of member
     * contingency ids as tags.
     */
    private OrderGroupCache xmlStore;
    /**
     * Shared read-only view returned whenever a lookup finds nothing; it is static, so every
     * manager instance returns the same object.
     */
    private static final ObjectListView emptyList = new ObjectList(1).getView();

    /**
     * Owns quote subscriptions and snapshots; a contingency's contracts are subscribed when it is
     * enabled and unsubscribed when it is disabled or removed.
     */
    OrderEntryQuoteCache quoteRegistry;

    AccountManagerView accountHost;
    /**
     * Makes loadContingencies run at most once per instance, even when the first attempt fails.
     */
    private boolean loaded = false;


    /**
     * Disposed and set to null in release when it is set.
     */
    ContingencyPanel dialogHandle;

    /**
     * Every contingency added to the list is registered here and unregistered on removal;
     * price-changed dispatch goes through it.
     */
    ContingencyOrderUpdater contingencyJournal;

    /**
     * Receives every quote snapshot passed on by onOrderUpdate and is closed in release.
     */
    private MessageBuilder quoteUpdater;

    /**
     * Subset of enabled contingencies that match ExecutionEvent.PRICE_CHANGED; entries are added
     * when a contingency is enabled and removed by identity when it is disabled or removed.
     */
    private ObjectList priceChangedContingencies;  // watching for price change

    /**
     * Adapter handed to register, unregister and getOrdersForRole; it is set to null in release.
     */
    private TradingContextAdapter oeApiAdapter;


    /**
     * Added to the host's listeners in the constructor and removed again in release.
     */
    private ContractSettings accountListener;

    /**
     * Creates every collection and helper first, then attaches the quote-cache listeners, and adds
     * the host listener last, after every field it could reach exists.
     */
    public ContingenciesManager (AccountManagerView host) {

        super(5000L);

        accountHost = host;

        oeApiAdapter = new TradingContextAdapter(this);
        
        contingencyMap = new Hashtable();

        contingencies = new ObjectList();

        xmlStore = new OrderGroupCache(OrderScope.CONTINGENCIES);

        contingencyJournal = new ContingencyOrderUpdater();

        priceChangedContingencies = new ObjectList();

        quoteUpdater = new MessageBuilder(this);

        quoteRegistry = new OrderEntryQuoteCache();

        accountListener = new ContractSettings(this);

        quoteRegistry.addExecutionListener(this);
        quoteRegistry.addErrorListener(new MarketClosedListener(this));

        accountHost.addListener(accountListener);

    }


    /**
     * check for expired contingencies
     * @param g the account
     */
    final void checkExpired(AccountSettings g){

        // get all the regular accounts according to the parameter
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        // Fetches the REGULAR entries for the account in the host's trading mode; each element is
        // cast to AccountDescription below.
        ObjectListView p = api.getOrdersByType(g, accountHost.getTradingMode(), new AccountType[] { AccountType.REGULAR });

        // build a list of the accounts owned by any contingency
        ObjectList toClear = new ObjectList();
        // Nested scan over contingencies and accounts; the indexOf test keeps each account once,
        // so if two contingencies are owned by account A, A is listed and cleared only once.
        for (int i = 0; i < contingencies.size(); i++) {
            OrderContingency contingency = (OrderContingency) contingencies.get(i);
            for (int j = 0; j < p.size(); j++) {
                AccountDescription account = (AccountDescription) p.get(j);
                if (contingency.isOwnedBy(account) && toClear.indexOf(account) < 0) {
                    toClear.add(account);
                }
            }
        }

        for (int i = 0; i < toClear.size(); i++) {
            // Accounts are cleared in the same trading mode that was used to fetch them.
            api.clearAccount((AccountDescription) toClear.get(i), getTradingMode());
        }

        // Passing a null account means only the branch for disabled contingencies can act, because
        // the onDone branch requires an AccountDescription and null never passes that instanceof
        // test.
        runAfterAccountLoaded(null, "before checkExpired, after assure");
        
        // One update event with a null contingency is fired for the whole batch rather than one
        // event per cleared account.
        if (toClear.size() > 0) {
            // if some accounts were cleared, notify subscribers
            accountHost.getEventSink().fireContingencyUpdated((OrderContingency)null, getTradingMode());
        }
        
        // refresh the market data of the contingencies before deleting any of them
        refreshQuotes();


        //
        // build the message listing the deleted contingencies
        //
        StringBuffer buffer = new StringBuffer();
        // The heading is always in the buffer, so deletedCount, not the buffer length, decides
        // whether the notice is shown.
        buffer.append("The following contingencies were deleted:\n\n");
        int deletedCount = 0;

        // exits are reported after the other contingencies
        ObjectList terminated = new ObjectList();
        // First pass: exit-type contingencies are set aside in terminated, so the report lists
        // every other contingency first and the exits after them.
        Iterator iter = getContingencies().iterator();
        while(iter.hasNext()){
            OrderContingency c = (OrderContingency) iter.next();
            if(OrderType.isExit(c.getOrderInfo().getOrderType())){
                terminated.add(c);
            } else {

                // a failure of 'getPendingOrder' must not stop the report
                Label2 label = null;

                // A throwing getPendingOrder is reported and leaves label null, which only drops
                // the parenthesised name line from this entry.
                try {
                    label = c.getPendingOrder();
                } catch (Throwable e) {
                    ErrorReporter.report(e, getClass());
                }  // try-catch


                // include only non-NEW contingencies in the notice
                if (c.getStatus() != OrderState2.NEW) {
                    // Each entry reads "contingency, account: description", then "(pending order
                    // name)" and "(cancel reason)" on their own lines when present; for example, a
                    // cancelled contingency without an account gives "X, account: null" followed
                    // by "(reason)".
                    buffer.append(c.toString());
                    buffer.append(", account: ");
                    MessageView d = c.getAccount();
                    if (d != null) {
                        buffer.append(d.getDescription());
                        buffer.append("\n");
                    } else {
                        buffer.append("null");
                        buffer.append("\n");
                    }

                    if (label != null) {
                        buffer.append("(" + label.getName() + ")");
                        buffer.append("\n");
                    } // if

                    if(c.getCancelReason()!= null){
                        buffer.append("(" + c.getCancelReason() + ")");
                        buffer.append("\n");
                    } // if

                    // increment count
                    deletedCount++;

                } // if
                
            }
        }
        
        // Second pass over the deferred exits, using the same format as the first pass.
        iter = terminated.iterator();
        while(iter.hasNext()){
            OrderContingency c = (OrderContingency) iter.next();

            Label2 label = null;
            try {
                label = c.getPendingOrder();
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass());
            }  // try-catch

            // The same filter applies here: a deferred exit that is still NEW is neither reported
            // nor counted.
            if (c.getStatus() != OrderState2.NEW) {
                buffer.append(c.toString());
                buffer.append(", account: ");
                MessageView d = c.getAccount();
                if (d != null) {
                    buffer.append(d.getDescription());
                    buffer.append("\n");
                } else {
                    buffer.append("null");
                    buffer.append("\n");
                }
                if (label != null) {
                    buffer.append("(" + label.getName() + ")");
                    buffer.append("\n");
                }
                if(c.getCancelReason()!= null){
                    buffer.append("(" + c.getCancelReason() + ")");
                    buffer.append("\n");
                }

                // increment deleted count
                deletedCount++;
            }

        }  // while
        
        // 
        // if any contingencies were deleted, show the notification
        //
        if (deletedCount > 0) {
            // The notice gets the count and the whole buffer and is run through
            // SwingUtils2.invokeNowOrLater; it is skipped when no non-NEW contingency was found.
            SwingUtils2.invokeNowOrLater(new DeletedContingenciesNotice(this, deletedCount, buffer)); 
        } // if


        // 
        // remove any contingencies in the manager with non-New status
        //
        deleteReleasedContingencies();


        //
        // check the new (unconfirmed) contingencies have active price
        //
        if(isOnline())
            confirmNewContingencies(false);

    } // checkExpired

    /**
     * if there are unconfirmed (status=NEW) contingencies, checks whether any of them is satisfied
     * and asks the user for confirmation
     */
    public boolean confirmNewContingencies(boolean confirmIfNoPrice){

        // hasQuote means some NEW contingency is already satisfied, and hasTradable means at least
        // one NEW contingency exists; only these two facts reach the confirmation task.
        boolean hasQuote = false;
        boolean hasTradable = false;
        
        // look for at least one NEW contingency and whether any NEW contingency is satisfied
        for (OrderContingency contingency : (Iterable<OrderContingency>) contingencies) {
            // Only NEW, still unconfirmed contingencies count.
            if (contingency.getStatus() != OrderState2.NEW) continue;
            
            hasTradable = true;
            // Stops at the first satisfied one, because the flag can only go from false to true.
            if (ContingencyUtils.isSatisfied(contingency)) {
                hasQuote = true;
                break;
            }
        }

        // With no NEW contingency no dialog is shown.
        if(hasTradable==false){
            return true;
        }


        // show the confirmation message
        SwingUtils2.invokeAndWait(new Quote(this, hasQuote, confirmIfNoPrice));
        
        // Both paths return true, so the result never reports whether the user confirmed; the
        // Quote task is run through SwingUtils2.invokeAndWait before this return.
        return true;
    }




    /**
     * shows the contingency window after login is complete
     * @param window the component to display
     * @param orderID the ID of the contingency to select (visually highlight)
     */
    void showWindow(PopupContent window, String orderID){
        
        // Waiting for the login happens in the started task, so this method returns as soon as the
        // task starts.
        WaitForLoginTask task = new WaitForLoginTask(this, "show window", window, orderID);
        task.start();

    } // showWindow


    @Override
    public void release() {

        // Makes a second release call do nothing.
        if (isReleased2()) return;

        // Helpers are shut down first, then the collections, then the host listener; the
        // references are cleared last, just before super.release.
        contingencyJournal.release();

        quoteUpdater.close();
        quoteRegistry.removeExecutionListener(this);
        quoteRegistry.release();

        // The map and the list are emptied directly, without removeContingencyAt, so no
        // per-contingency removal events are fired here.
        contingencyMap.clear();

        contingencies.release();


        accountHost.removeListener(accountListener);

        xmlStore.release();

        if(priceChangedContingencies != null)
            priceChangedContingencies.release();

        if(dialogHandle!= null){
            dialogHandle.dispose();
            dialogHandle = null;
        } // if

        // After this, getTradingMode returns null because it checks the host for null.
        oeApiAdapter = null;
        accountListener = null;
        accountHost = null;

        // The base class is released only after all of this manager's own state is gone.
        super.release();

    }  // release


    /**
     * With isBestWith the contingencies form one group under a shared group id and a single quote
     * check; otherwise each one goes through addContingency on its own.
     */
    public void addContingencies(ObjectListView p, boolean isBestWith, String reason) {

        if (isBestWith) {

            // When trading is disabled the whole group is dropped, including the group record that
            // would otherwise be created.
            if (!isTradingEnabled()) return;

            //
            // generate a group id from the order type of the first contingency in the group
            //
            String groupID = saveState(((OrderContingency)p.first()).getOrderType());


            // the quote is checked for the first contingency only
            boolean checkPending = true;
            // Only the first contingency's quote is checked, and that result applies to every
            // member; for example, if the first check fails, each member hits the continue below
            // and never reaches addItem, so the group record stays empty.
            boolean anyQuotes = true;

            OrderEntryAPI api = OrderEntryAPI.getInstance();

            for (int i = 0; i < p.size(); i++) {
                OrderContingency c = (OrderContingency)p.get(i);

                // The group id is set on every member, including members later skipped for lack of
                // quotes.
                c.setContingencyGroup(groupID);

                try {

                    ObjectListView accounts = c.getAccounts();
                    for(int j = 0; j < accounts.size(); j++){
                        // Each account is first mapped to the account for the controller's trading
                        // mode and is then cleared in this manager's trading mode.
                        api.clearAccount(api.getAccountForRefMode((MessageView) accounts.get(j),
                                                                OrderEntryController.getInstance().getTradingMode()),
                                         getTradingMode()
                        );
                    } // for

                    // checkPending is turned off after the first check whatever its result, so
                    // later members reuse anyQuotes.
                    if(checkPending){
                        anyQuotes = checkQuote(c, false);
                        checkPending = false;
                    }

                    // don't add this contingency (does not change the group ID for other contingencies)
                    if(!anyQuotes)
                        continue;

                    // updated=false means an audit log entry is written and, if the contingency
                    // needs registering, it is suspended while it registers.
                    addInternal(c, false, reason);

                } catch (Throwable t) {
                    // A member whose add threw is still recorded in the group by the addItem
                    // below, because the catch falls through to it.
                    ErrorReporter.report(t, getClass(), "ContingenciesManager.addContingency (for group) " + c);
                }
                
                // remember the contingency as a member of the group
                xmlStore.addItem(groupID, c.getContingencyId());
                
            }  // for


            // clear caches before triggering actions
            clearCaches();

            // The contingency view is refreshed first, then refreshMarket refreshes the group
            // manager's view.
            refreshView();


            // 
            // refresh the order entry view
            //
            refreshMarket();

        } else {

            // add each contingency separately
            Iterator iter = p.iterator();
            // Each element is checked, added and cache-cleared independently, so a quote failure
            // only drops that one contingency.
            while (iter.hasNext()) {
                OrderContingency c = (OrderContingency) iter.next();
                addContingency(c, reason);

            } // while
        }

    }  // addContingencies


    public void addContingency(OrderContingency contingency, String reason) {
        
        // A null contingency, or any contingency while trading is disabled, is ignored with no
        // message.
        if (contingency == null) return;
        if (!isTradingEnabled()) return;
        
        try {
            // first clear the accounts of the contingency
            ObjectListView accounts = contingency.getAccounts();
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            // The accounts are cleared before the quote check, so they are cleared even when the
            // check then rejects the contingency.
            for(int i = 0; i < accounts.size(); i++){
                api.clearAccount(api.getAccountForRefMode((MessageView) accounts.get(i),
                                                        OrderEntryController.getInstance().getTradingMode()),
                                 getTradingMode()
                                 );

            }

            // checkQuote shows its own error message, so a rejection just returns here; the caches
            // stay untouched because nothing was added.
            boolean allowLive = checkQuote(contingency, false);

            if(!allowLive)
                return;

            addInternal(contingency, false, reason);

            clearCaches();

            refreshView();

        } catch (Throwable t) {
            // Any failure is reported; if it happens after addInternal, the caches are not cleared
            // and the view is not refreshed.
            ErrorReporter.report(t, getClass(), "ContingenciesManager.addContingency " + contingency);
        }



    } // addContingency


    /**
     * removes the specified contingency from the list of registered contingencies in the trading system
     * @param contingency the contingency to remove
     */
    @Override
    public void removeContingency(OrderContingency contingency, String reason) {

        // When the contingency is not in the list nothing is removed, but the caches are still
        // cleared and the view refreshed.
        removeByContingency(contingency, reason);

        clearCaches();    

        refreshView();

    }  // removeContingency


    public void removeContingenciesForAccount(MessageView account, String reason){

        // A null account removes nothing and also skips the cache clear and view refresh.
        if (account == null) return;

        try {

            // Walks backwards so removing index i never shifts entries still to be visited; for
            // example, with three entries, removing index 1 leaves index 0 as the next one
            // checked.
            for (int i = contingencies.size() - 1; i >= 0; i--) {
                OrderContingency contingency = (OrderContingency) contingencies.get(i);

                boolean remove = false;
                // A single assigned account takes precedence; the account list is consulted only
                // when getAccount returns null.
                MessageView descriptor = contingency.getAccount();
                if (descriptor != null) {
                    if (SwingUtils2.equalsNullSafe(descriptor, account)) {
                        remove = true;
                    }
                } else {
                    ObjectListView list = contingency.getAccounts();
                    if (list != null) {
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            MessageView other = (MessageView) it.next();
                            if (SwingUtils2.equalsNullSafe(other, account)) {
                                remove = true;
                                break;
                            } // if
                        } // while
                    } // if
                } // if

                if (remove)
                    removeContingencyAt(i, reason);

            } // for
        } catch (Throwable t) {
            // An exception stops the scan at that entry, but the caches are still cleared and the
            // view refreshed afterwards.
            ErrorReporter.report(t, getClass(), "CONT - remove all contingencies for account: " + account);
        }

        clearCaches();
        
        refreshView();

    }  // removeContingenciesForAccount


    /**
     * Must follow every change to the contingency list; otherwise getContingenciesFor would go on
     * returning the list built for the last account.
     */
    private void clearCaches(){

        synchronized (lock) {
            cachedKey = null;
            cachedResult = null;
        } // synchronized
    } // clearCaches


    // the cachedKey never holds a null account.
    private Object lock = new Object();
    /**
     * Compared by reference, not equals; it is null after clearCaches and is written only with a
     * non-null account, under lock.
     */
    private AccountDescription cachedKey;
    /**
     * View returned for cachedKey; either the shared emptyList or a fresh list built on the last
     * lookup.
     */
    private ObjectListView cachedResult;

    /**
     * returns a list of running contingencies directly associated with the specified account.
     * the result for the last account is cached.
     * @param account the account to search for
     * @return a list views of contingencies directly related to the specified account
     */
    public ObjectListView getContingenciesFor(AccountDescription account) {
        // Offline means the feature gate or setting is off; callers then see no contingencies even
        // if the list has entries.
        if (!isOnline()) return emptyList;


        if (account == null || contingencies.size() == 0) {
            return emptyList;
        }

        synchronized (lock) {
            // Reference comparison, so an equal but different account object rebuilds the list and
            // replaces the cache.
            if (account == cachedKey) {
                return cachedResult;
            }

            ObjectList list = null;
            // Collects the owned contingencies in list order; the list is only created on the
            // first match, so no match caches the shared emptyList.
            for (int i = 0; i < contingencies.size(); i++) {
                OrderContingency contingency = (OrderContingency) contingencies.get(i);
                if (contingency.isOwnedBy(account)) {
                    if (list == null) {
                        list = new ObjectList();
                    }
                    list.add(contingency);
                }
            }

            cachedKey = account;
            cachedResult = list != null ? list.getView() : emptyList;

            return cachedResult;

        }  // synchronized 
    }


    /**
     * retrieves a contingency from the map by its unique id
     * @param contingencyId the contingency id
     */
    public OrderContingency getContingencyById(String contingencyId){
        // Reads the Hashtable without the external lock; a null id returns null without touching
        // the map.
        if (contingencyId == null) return null;
        return (OrderContingency) contingencyMap.get(contingencyId);
    }  // getContingencyById


    /**
     * returns a list of all running contingencies
     * @return list of contingencies
     */
    @Override
    public ObjectListView getContingencies() {
        // The returned view follows the live list rather than a snapshot taken here.
        if (!isOnline()) return emptyList;
        return contingencies.getView();
    }


    public void showContingencyDialog(Component source, ObjectListView contingencies){
        // The parameter shadows the field, so the panel shows the list the caller passed in; a new
        // panel is created each time and is not kept in dialogHandle.
        ContingencyPanel panel = new ContingencyPanel(this, null, null, contingencies);
        panel.showPopupOnTop(source, true);
    }


    @Override
    public void onUpdate() {

        // Only NEW contingencies are written, so contingencies in any other status are dropped
        // from storage on the next save.
        XmlNode xml = new XmlNode("contingencies");

        // save all 'New' (pending) contingencies to persistent storage.
        for (int i = 0; i < contingencies.size(); i++) {
            OrderContingency element = (OrderContingency) contingencies.get(i);
            if (element.getStatus() == OrderState2.NEW) {
                xml.addChild(ContingencyXmlInterpretor.getXml(element));                
            } // if
        } // for
        
        // saves all the orders to the file

        String fileName = getXmlFileName();

        // Uses the same key construction as loadContingencies, so a save and a later load address
        // the same setting for the same trading mode.
        LoadKey key = new LoadKey(fileName, false, true);
        ServerAPI.getInstance().writeSetting(key, xml);

    } // onUpdate


    public void loadContingencies() {

        // loaded is set before any work, so a failed or empty load is never retried on this
        // instance.
        if (loaded) return;
        loaded = true;

        try {

            String fileName = getXmlFileName();
            
            LoadKey key = new LoadKey(fileName, false, true);
            XmlNode xml = ServerAPI.getInstance().readSetting(key);

            // The in-memory list is emptied even when no setting exists; a missing setting leaves
            // the manager with no contingencies.
            contingencies.clear();

            if (xml == null) return;

            Vector children = xml.getChildren();

            for (Object child : children) {

                // skip the children while trading is not enabled
                if (!isTradingEnabled()) {
                    continue;
                } // if

                XmlNode node = (XmlNode) child;

                // Nodes the factory cannot turn into a contingency are skipped.
                OrderContingency contingency = OrderFactory.create(node);
                if (contingency == null) {
                    continue;
                }
                
                // The account is rebuilt from the id, providerId and firmId attributes, with
                // providerId decoded through BuySellCodec; without an account element the
                // contingency keeps whatever the factory set.
                XmlNode accountNode = node.getChild("account");
                if (accountNode != null) {
                    String id = accountNode.getAttribute("id");
                    String principalId = accountNode.getAttribute("providerId");
                    String bankId = accountNode.getAttribute("firmId");

                    contingency.setAccount(new Security(
                                            BuySellCodec.decode(principalId),
                                            bankId,
                                            id
                                            ));

                }

                // updated=true means no audit log entry and no suspension while registering, and
                // if the contingency is rejected its orders are cancelled.
                addInternal(contingency, true, "from XML");
            } // for loop

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }

    } // loadContingencies


    private String getXmlFileName() {
        
        String fileName;            
        // Any mode other than PAPER, including null after release, selects the live file name.
        if (getTradingMode() == TradingMode.PAPER) {
            fileName = "oe_contingent_orders_paper.xml";
        } else {
            fileName = "oe_contingent_orders_live.xml";
        }

        return fileName;
    } // getXmlFileName


    public OrderContingency findContingencyForQuote (CVSOrder q) {

        if (q != null && isOnline()) {

            // Returns null rather than emptyList when nothing is managed.
            if (contingencies.size() == 0)  return null;

            // Searches only the cached per-account list and returns the first NEW contingency that
            // has any relation to the order.
            ObjectListView p = getContingenciesFor(q.getAccountRef());
            for (int i = 0; i < p.size(); i++) {
                OrderContingency contingency = (OrderContingency) p.get(i);
                //
                // use only 'active' (NEW) conditions
                //
                if (contingency != null && contingency.getStatus() == OrderState2.NEW) {
                    if (contingency.orderRelation(q) != ContingencyRole.NONE)
                        return contingency;
                }
            }

            return null;

        }  // if

        return null;

    } // findContingencyForQuote


    public ObjectListView findContingenciesForQuote (CVSOrder q) {

        if (q != null && isOnline()) {

            // Unlike findContingenciesForPositions, this returns null, not an empty view, when
            // there are no matches, so callers must check for null.
            if (contingencies.size() == 0)  return null;

            ObjectList list = null;
            ObjectListView p = getContingenciesFor(q.getAccountRef());
            for (int i = 0; i < p.size(); i++) {
                OrderContingency contingency = (OrderContingency) p.get(i);
                //
                // use only 'active' (NEW) conditions
                //
                if (contingency != null && contingency.getStatus() == OrderState2.NEW) {
                    // The list is created on the first match, so the view holds every NEW related
                    // contingency in list order.
                    if (contingency.orderRelation(q) != ContingencyRole.NONE) {
                        if (list == null)
                            list = new ObjectList();

                        list.add(contingency);
                    }
                }
            }

            return list != null ? list.getView() : null;

        }  // if

        return null;

    } // findContingenciesForQuote


    public OrderContingency findContingencyForOrder(OrderEntry q) {

        if (q != null && isOnline()) {

            if (contingencies.size() == 0)  return null;

            ObjectListView p = getContingenciesFor(q.getAccount());
            for (int i = 0; i < p.size(); i++) {
                OrderContingency contingency = (OrderContingency) p.get(i);
                //
                // use only 'active' (NEW) conditions
                //
                if (contingency != null && contingency.getStatus() == OrderState2.NEW) {
                    // Uses updateRelation for order entries, where the quote variants use
                    // orderRelation.
                    if (contingency.updateRelation(q) != ContingencyRole.NONE) {
                        return contingency;
                    }
                }
            }

            return null;

        }  // if

        return null;

    } // findContingencyForOrder


    public ObjectListView findContingenciesForPositions(NetPosition position) {

        if (position != null && isOnline()){

            // Always returns a view, emptyList when offline or when nothing matches, never null.
            if (contingencies.size() == 0)
                return emptyList;

            ObjectListView p = getContingenciesFor(position.getAccount());
            ObjectList list = new ObjectList();
            for(int i = 0; i < p.size(); i++) {
                OrderContingency c = (OrderContingency) p.get(i);

                //
                // use only 'active' (NEW) conditions
                //
                if (c != null && c.getStatus() == OrderState2.NEW) {
                    // The position snapshot is fetched again for each NEW contingency and iterated
                    // while holding its backing list's lock.
                    ObjectListView orders = position.getPositionSnapshot();
                    synchronized (orders.getList()) {
                        Iterator iterator = orders.iterator();
                        while (iterator.hasNext()) {
                            OrderEntry order = (OrderEntry) iterator.next();
                            if (c.updateRelation(order) != ContingencyRole.NONE) {
                                // A contingency is added once for each related order, so if two
                                // orders in the position relate to the same contingency it appears
                                // twice.
                                list.add(c);
                            } // if
                        } // while
                    } // synchronized
                }
            }

            return list.getView();

        }  // if

        return emptyList;

    } // findContingenciesForPositions


    /**
     * searches for a contingency registered by this component that conflicts with the input
     * @param other another contingency
     * @return the first conflicting contingency found. NULL if none is found.
     */
    public OrderContingency findConflictingContingency(OrderContingency other){

        if (other != null && isOnline()) {

            // Scans every contingency, not just those of one account, and unlike the other finders
            // it skips the cached per-account lookup.
            for (int i = 0; i < contingencies.size(); i++) {
                OrderContingency c = (OrderContingency) contingencies.get(i);
                //
                // use only 'active' (NEW) conditions
                //
                if (c != null && c.getStatus() == OrderState2.NEW) {
                    // The relation is tested in both directions, because either contingency may be
                    // the one that refers to the other.
                    if (c.contingencyRelation(other) != ContingencyRole.NONE) {
                        return c;
                    }
                    if (other.contingencyRelation(c) != ContingencyRole.NONE) {
                        return c;
                    }    
                } // if
            } // for

            return null;

        } // if

        return null;

    } // findConflictingContingency


    public void onContractChanged(AccountDescription accountRef) {
    }


    final boolean isOnline() {
        // Contingencies count as online only when the feature gate is on and the contingent-order
        // setting is enabled; otherwise false.
        if (CVS.FeatureGate.isDevOrEclipseFeatureOn()) {
            return ContingentOrdersSetting.getInstance().isEnabled();
        } // if

        return false;
    } // isOnline


    private boolean isTradingEnabled() {
        return FrameManager.getInstance().canStartContingencies();
    } // isTradingEnabled


    private void assignKey(OrderContingency contingency) {

        // Only contingencies without an id get a new key and creation info, so contingencies
        // loaded from XML keep their saved ids.
        if (contingency.getContingencyId() == null) {
            contingency.setContingencyId(nextKey());
            contingency.captureCreationInfo();
        }

    } // assignKey


    private void registerContingency(OrderContingency contingency, boolean updated, String reason) {
        
        String key = contingency.getContingencyId();

        synchronized(contingencyMap){
            // put replaces any contingency already stored under the same id.
            contingencyMap.put(key, contingency);
        }
        
        // The added event fires only after the map holds the contingency, so listeners can already
        // look it up by id.
        accountHost.getEventSink().fireContingencyAdded(contingency, getTradingMode());

    } // registerContingency


    private void unregisterContingency(OrderContingency contingency, String reason) {
        
        String key = contingency.getContingencyId();

        // A contingency without an id skips the map, but the removal event still fires.
        if (key != null) {
            synchronized(contingencyMap){
                contingencyMap.remove(key);
            } // synchronized

        } // if

        accountHost.getEventSink().fireContingencyRemoved(contingency, getTradingMode());

        // set removed contingencies to 'deleted' status
        if (contingency.getStatus() == OrderState2.NEW) {
            contingency.setStatus(OrderState2.DELETED, "manager - contingency removed - " + reason); 
        } // if

    } // unregisterContingency


    // returns the first unused five-digit, zero-padded key
    private String nextKey() {

        String buf;

        // Tries 1, 2, 3 and so on, padded to five digits; for example, i=7 gives "00007", while
        // i=123456 gives "123456" because n is negative and no zeros are added.
        for (int i = 1; i < Integer.MAX_VALUE; i++) {
            StringBuffer b = new StringBuffer();
            b.append(i);
            int n = 5 - b.length();
            for (int j = 0; j < n; j++) {
                b.insert(0, "0");
            }
            buf = b.toString();
            // Each candidate is checked under the map lock, but the key is not reserved; it only
            // enters the map later, in registerContingency.
            synchronized(contingencyMap){
                Object test = contingencyMap.get(buf);
                if (test == null)
                    return buf;
            }
        }

        return "";

    } // nextKey
    

    /**
     * sets the current quote of its contract on each contingency
     */
    private void refreshQuotes() {
        
        // refresh each contingency quote with the most current quote
        for (int i = 0; i < contingencies.size(); i++) {
            
            // Each contingency gets the quote state of its contract's current quote from the
            // registry, which checkExpired relies on before deciding what to delete.
            OrderContingency contingency = (OrderContingency) contingencies.get(i);
            if (contingency != null) {
                Contract order = contingency.getContract();
                QuoteModel q = quoteRegistry.getQuote(order);
                contingency.setMarketData(quoteRegistry.getQuoteStateFor(q));
            }

        }  // for               

    } // refreshQuotes


    private void deleteReleasedContingencies() {
        
        // store a list of contingencies to delete to prevent threading issues
        ObjectList deletePending = null;
        
        // Collects under the map lock and removes afterwards, because removeContingency changes
        // the list, fires events and refreshes the view, which must not happen while this loop
        // indexes the list.
        synchronized (contingencyMap) {
    
            for (int i = 0; i < contingencies.size(); i++) {    
                OrderContingency contingency = (OrderContingency) contingencies.get(i);
                
                if (contingency == null) continue;

                // collect every contingency that is not in 'New' status
                if (contingency.getStatus() != OrderState2.NEW) {

                    if (deletePending == null) {
                        deletePending = new ObjectList();
                    } // if

                    deletePending.add(contingency);

                } // if

            }  //for

        }  // synchronized


        if (deletePending != null) {
            for (int i = 0; i < deletePending.size(); i++) {
                OrderContingency contingency = (OrderContingency) deletePending.get(i);
                // Each removal clears the caches and refreshes the view on its own.
                removeContingency(contingency, "deleteReleasedContingencies");
            } // for
        } // if

    } // deleteReleasedContingencies
        

    private void deleteOrdersForTerminatedContingency(OrderContingency contingency, String reason) {

        if (contingency == null)
            return;

        // A missing adapter is only reported; the method still carries on.
        if (oeApiAdapter == null) {
            ErrorReporter.report(new Exception("oeAPIAdapter is NULL"), getClass(), "ContingenciesManager.deleteOrdersForTerminatedContingency()");
        } // if

        try {

            OrderType type = contingency.getOrderInfo().getOrderType();
            if (type != null) {

                ObjectList p = null;
                // Entry types cancel their ENTRY-role orders and exit types their EXIT-role
                // orders; any other type leaves p null and cancels nothing.
                if (OrderType.isEntry(type)) {
                    p = contingency.getOrdersForRole(ContingencyRole.ENTRY, oeApiAdapter);
                } else if (OrderType.isExit(type)) {
                    p = contingency.getOrdersForRole(ContingencyRole.EXIT, oeApiAdapter);
                } // if

                if (p != null && p.size() > 0) {

                    ContingencyLog.logAction(contingency, "cxl: " + p + ", reason=" + reason);

                    OrderEvent event = new OrderEvent(contingency.getAccount(), "Contingency", reason, "ACVSOrderContingency");
                    event.setPayload(contingency);
                    // Callers pause non-restricted contingencies before calling, so a user refusal
                    // gives auto=false, while a restricted contingency, which is not paused, gives
                    // auto=true.
                    event.setAuto(!contingency.isPaused());

                    oeApiAdapter.dispatchCancel(p.getView(), event);

                }  // if

                // The order list is released whether or not a cancel was dispatched.
                if (p != null) {
                    p.release();
                } // if

            }

        }  catch (Throwable t) {
            ErrorReporter.report(t, getClass(),"ContingenciesManager.deleteOrdersForTerminatedContingency " + reason);
        }

    }  // deleteOrdersForTerminatedContingency


    public void addListener(ExecutionListener l) {
        // Execution listeners go to the quote cache, while dispatcher listeners below go to the
        // host.
        quoteRegistry.addExecutionListener(l);
    }


    public void removeListener(ExecutionListener l) {
        quoteRegistry.removeExecutionListener(l);
    }


    public QuoteModel getQuote(Contract key) {
        return quoteRegistry.getQuote(key);
    }


    @Override
    public void addListener(DispatcherListener l) {
        accountHost.addListener(l);
    }


    @Override
    public void removeListener(DispatcherListener l) {
        accountHost.removeListener(l);
    }


    @Override
    public TradingMode getTradingMode() {

        // Copies the field once, so a concurrent release that sets it to null between the check
        // and the call cannot cause a null dereference.
        AccountManagerView host = accountHost;

        if (host == null) return null;

        return host.getTradingMode();

    }  // getTradingMode


    public AccountDescription findAccount(MessageView account) {
        // Resolves the key through the host's accounts manager; addInternal uses it to pick the
        // account for the audit message.
        return accountHost.getAccountsManager().getAccountByKey(account);
    } // findAccount


    @Override
    public void flushPending() {

        // The contingency view is refreshed before the base class flushes its pending work.
        refreshView();

        super.flushPending();

    }  // flushPending


    @Override
    public void onOrderUpdate(MessageView account, QuoteModel update) {

        // Updates arriving after release or while offline are dropped before any snapshot is
        // built.
        if (isReleased2()) {
            return;
        } // if
        
        if (!isOnline()) return;
        
        // The QuoteModel is turned into a QuoteSnapshot and handed to the updater;
        // applyPriceUpdate is the method that forwards a snapshot to the watching contingencies.
        QuoteSnapshot snapshot =  quoteRegistry.getQuoteStateFor(update);
        
        // hand the quote state to the updater
        quoteUpdater.update(snapshot);
        
    } // onOrderUpdate
    

    /**
     * applies the input quote update to the pending price conditions
     * @param f the incoming quote update
     */
    void applyPriceUpdate(QuoteSnapshot f) {
        
        // scan for contingencies with active price conditions
        for (int i = 0; i < priceChangedContingencies.size(); i++) {
            // Only contingencies whose contract matches the snapshot's source get the
            // price-changed dispatch.
            OrderContingency item = (OrderContingency) priceChangedContingencies.get(i);
            if (item != null && item.isForContract(f.source)) {
                contingencyJournal.dispatchPriceChanged(item, f);
            } // if
        } // for
        
    } // applyPriceUpdate
    

    /**
     * Collects the contingencies affected by the orders in the event, then lets each take part of
     * givenQuantity in turn; the result is the sum of what they took.
     */
    public int allocateQuantity(OrderEvent event, Side side, int givenQuantity) {

        int allocated = 0;

        // convert a single order payload to a list and store it back in the event
        if (event.getPayload() instanceof OrderEntry) {
            // A single OrderEntry payload is wrapped into a one-element list view and written back
            // into the event, so the caller's event carries a list afterwards.
            ObjectList p = new ObjectList(1);
            p.add((OrderEntry)event.getPayload());
            event.setPayload(p.getView());
        } // if

        // This local list shadows the field of the same name for the rest of the method.
        ObjectList contingencies = new ObjectList();

        if (event.getPayload() instanceof ObjectListView) {
            Iterator iterator = ((ObjectListView)event.getPayload()).iterator();
            while (iterator.hasNext()) {
                Object o = iterator.next();
                if (o instanceof OrderEntry) {
                    OrderEntry order = (OrderEntry)o;

                    // NET orders match every contingency of the account whose contract matches the
                    // order's contract; other orders match only the single contingency
                    // findContingencyForOrder finds.
                    if (order.getOrderKind() == OrderKind.NET) {

                        // a. Find all contingencies for the order's contract
                        ObjectListView p = getContingenciesFor(order.getAccount());
                        // The offset setting is read for each NET order and assumed to hold a
                        // Boolean.
                        boolean pitElectronicOffset = ((Boolean)OrderEntrySettings.getInstance().getValue("Allow pit and electronic to offset each other")).booleanValue();
                        Contract orderProduct = order.getPrice();
                        ContractFactory ancillary = ContractFactory.getInstance();
                        for (Iterator iterator2 = p.iterator(); iterator2.hasNext();) {
                            OrderContingency contingency = (OrderContingency) iterator2.next();
                            Contract contract = contingency.getContract();
                            if (contract == null) continue;

                            // equivalent pit and electronic contracts match if the setting allows it
                            boolean isEqual = false;

                            // With offset allowed, equivalent pit and electronic contracts count
                            // as equal through the factory; otherwise plain equals is required.
                            if (pitElectronicOffset) {
                                isEqual = ancillary.isEquivalentTo(orderProduct, contract);
                            } else {
                                isEqual = orderProduct.equals(contract);
                            }

                            if (isEqual) {
                                // is it in the list yet?
                                if (contingencies.indexOf(contingency) < 0) {
                                    contingencies.add(contingency);
                                } // if
                            } // if

                        } // for

                    } else {
                        // just find the contingency for this order
                        OrderContingency c = findContingencyForOrder(order);
                        // is it in the list yet?
                        if (contingencies.indexOf(c) < 0) {
                            contingencies.add(c);
                        } // if
                    }
                }
            }
        }
        
        if (contingencies.size() == 0)
            return 0;

        // let each contingency take its share of the given quantity
        Iterator iterator = contingencies.iterator();
        while (iterator.hasNext()) {
            OrderContingency contingency = (OrderContingency) iterator.next();
            if (contingency == null)
                continue;

            // Each contingency is offered only what is left; for example, with 10 offered, if the
            // first takes 6 the second is offered 4, and allocated ends at 6 plus whatever the
            // second takes.
            int qty = contingency.computeQuantity(event.isCancelled(), side, givenQuantity, true);
            
            allocated += qty;

            // reduce the given quantity by the amount taken by this contingency so the 
            // next contingency doesn't take it too
            givenQuantity -= qty;
        }

        return allocated;

    } // allocateQuantity


    @Override
    public void onComplete() {

        refreshView();

    }  // onComplete


    /**
     * Handles two cases: disabled contingencies that now pass the working and account checks are
     * enabled, and already enabled, registered ones get onDone when the given account is theirs.
     */
    private void runAfterAccountLoaded(Object account, String reason){

        ObjectList maybeTerminated = null;

        // Rejected contingencies are only collected during the loop and removed afterwards, so the
        // index-based walk is not disturbed.
        for (int i = 0; i < contingencies.size(); i++) {

            OrderContingency contingency = (OrderContingency) contingencies.get(i);

            try {

                if (!contingency.isEnabled()) {

                    // These are the same checks addInternal uses before enabling a contingency.
                    boolean allow = contingency.verifyWorking(reason) && contingency.matchesAccounts(accountHost.getAccounts(), getTradingMode());
                    if (allow) {

                        AccountDescription d = null;

                        MessageView settings = contingency.getAccount();
                        if (settings != null) {
                            // The contingency's own account is looked up first, and the
                            // controller's current account is used when none is found.
                            d = OrderEntryAPI.getInstance().getAccountForRef(settings);
                        } // if

                        // without an account use the current account
                        if (d == null) {
                            d = OrderEntryController.getInstance().getCurrentAccountState();
                        } // if

                        boolean proceed = true;

                        AbstractOrder order = contingency.getOrderInfo();
                        ContingencyManager manager = ContingencyManager.getInstance();

                        // restricted orders are rejected, others may need the user's confirmation
                        if (manager.isRestricted(order)) {

                            InteractiveRestriction ir = new InteractiveRestriction(order, d);
                            ir.check();
                            ir.release();

                            proceed = false;

                        } else if (manager.requiresInteraction(order)) {

                            InteractiveConfirmation ic = new InteractiveConfirmation(order, d);
                            proceed = ic.confirm();
                            ic.release();

                        }

                        if (!proceed) {

                            if (maybeTerminated == null) {
                                maybeTerminated = new ObjectList(1);
                            } // if

                            maybeTerminated.add(contingency);

                            continue;

                        }  // if

                        ContingencyLog.logAdding(contingency, reason);

                        // Contingencies that react to price changes are put on the watch list used
                        // by applyPriceUpdate.
                        if (contingency.matches(ExecutionEvent.PRICE_CHANGED)) {
                            priceChangedContingencies.add(contingency);
                        }

                        // Contracts are subscribed before the last known quote is read, and the
                        // quote is injected before registering and enabling.
                        quoteRegistry.subscribe(contingency.getContracts());


                        // inject last known quote values into the contingency 
                        QuoteSnapshot state = quoteRegistry.getQuoteState(contingency.getContract());
                        if (state != null) {
                            // set the data
                            contingency.setMarketData(state);
                        }


                        // register the contingency

                        if(!contingency.isRegistered()){
                            // Registers with the adapter only if not already registered, so a
                            // contingency that was disabled while registered is not registered
                            // twice.
                            contingency.register(oeApiAdapter, reason);
                        } // if

                        // The contingency is enabled only after it is subscribed and registered;
                        // onReady follows.
                        contingency.setEnabled(true);

                        contingency.onReady();

                        contingency.getPendingOrder();


                    }  // if
                } // if

                else {

                    // Only for registered contingencies, and only when a real AccountDescription
                    // was passed; checkExpired's null never gets here.
                    if(contingency.isRegistered() && account instanceof AccountDescription){

                        MessageView s = contingency.getAccount();
                        AccountDescription v = null;
                        if(s != null)
                            v = OrderEntryAPI.getInstance().getAccountForRef(s);

                        AccountDescription d = (AccountDescription) account;

                        boolean valid = false;
                        // If the loaded account is a group, membership of the contingency's
                        // account also counts as a match.
                        if(account instanceof AccountGroup2)
                            valid = ((AccountGroup2)account).containsDescriptor(s);

                        // call onDone for a contingency whose account has been loaded:
                        // if d and v are the same, or if the account group contains the account of the contingency
                        
                        if(d.equals(v) || valid){
                            contingency.onDone();
                        } else if (v == null && contingency.isOwnedBy(d)){
                            // contingency not assigned to an account
                            contingency.onDone();
                        }

                    } // if registered

                }

            } catch (Throwable t) {
                // A failure is reported for that one contingency and the loop moves on to the
                // next.
                ErrorReporter.report(t, getClass(), "ContingenciesManager.runAfterAccountLoaded - " + reason);
            } // try-catch

        } // for

        // loop again and remove 'terminated' contingencies
        if (maybeTerminated != null) {
            try {
                
                String terminateReason = "restricted or the user did not want to continue";
                String info = reason + "; " + terminateReason;

                ContingencyManager manager = ContingencyManager.getInstance();
                Iterator it = maybeTerminated.iterator();
                while (it.hasNext()) {
                    OrderContingency contingency = (OrderContingency) it.next();

                    ContingencyLog.logMessage("WARNING: contingency " + contingency + " was not registered, reason=" + terminateReason);
                    ErrorReporter.report(new Exception("isOnline=false"), getClass(), "ContingenciesManager.runAfterAccountLoaded() " + contingency + " reason=" + terminateReason); 

                    // Non-restricted contingencies are paused so the cancel event built in
                    // deleteOrdersForTerminatedContingency is marked non-automatic.
                    if (!manager.isRestricted(contingency.getOrderInfo())) {
                        contingency.pause();
                    }

                    // delete orders because they won't get added to the trading system
                    if (!contingency.isRegistered())
                        deleteOrdersForTerminatedContingency(contingency, info);  

                    // remove the terminated contingency from the manager
                    removeByContingency(contingency, terminateReason);

                    // Unpaused after removal, whichever branch paused it.
                    contingency.unpause();

                } // while

            } catch (Throwable u) {
                ErrorReporter.report(u, getClass(), "ContingenciesManager.runAfterAccountLoaded - remove 'terminated' contingencies - " + reason);
            } // try-catch

            maybeTerminated.release();

            // The caches are cleared because contingencies were removed, though the view is not
            // refreshed here.
            clearCaches();

        } // if

    }  // runAfterAccountLoaded


    private void runAfterAccountRemoved(String reason){

        for (int i = 0; i < contingencies.size(); i++) {

            OrderContingency contingency = (OrderContingency) contingencies.get(i);

            try {

                // Contingencies whose accounts no longer match are disabled and unsubscribed but
                // stay in the list, in the map and registered with the adapter.
                boolean allow = contingency.matchesAccounts(accountHost.getAccounts(), getTradingMode());
                if (!allow && contingency.isEnabled()) {

                    if (contingency.matches(ExecutionEvent.PRICE_CHANGED)) {
                        priceChangedContingencies.removeIdentity(contingency);
                    }

                    quoteRegistry.unsubscribe(contingency.getContracts());

                    contingency.setEnabled(false);

                } // if

            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "ContingenciesManager.runAfterAccountRemoved - " + reason);
            }

        }

    } // runAfterAccountRemoved


    public void onLogin(AccountSettings g) {
        
        ContextRegistry registry = ContextRegistry.getOrCreateInstance();
        // Work after login is deferred to a task in the "Contingencies" context, while onLogout
        // below runs at once.
        registry.getContext("Contingencies").addTask(new DisposablePanelBase(this, g));
        
    } // onLogin


    public void onLogout(AccountSettings g) {
        runAfterAccountRemoved("runAtLogout for " + "" + g);
    } // onLogout


    private void addInternal(OrderContingency contingency, boolean updated, String reason) {

        // The key is assigned before anything else, so the log, the journal and the final map
        // entry all see the same id.
        assignKey(contingency);
        // The contingency is in the list from here on; the rejection path removes it again by
        // identity.
        contingencies.add(contingency);

        contingencyJournal.register(contingency);

        ContingencyLog.logAdding(contingency, reason);
        

        // record the added contingency in the activity log
        if (!updated) {
            try {

                OrderActivityLogManager log = OrderEntryAPI.getInstance().getEventHandler();
                
                ParamMap m = AuditEventBuilder.buildConditionalTriggeredMessage(findAccount(contingency.getAccount()), contingency, accountHost.getTradingMode());
                m.put(FieldTag.MESSAGE, reason);

                OrderLogEntry rec = new OrderLogEntry(m);
                
                log.recordItem(rec);

            } catch (Exception e) {
                // A logging failure is printed and reported but does not stop the add.
                e.printStackTrace();
                ErrorReporter.report(e, getClass());
            }

        } // if

        // Setup runs only for contingencies that are allowed and not yet enabled; an already
        // enabled allowed one goes straight to registration in the map.
        boolean allow = contingency.verifyWorking(reason) && contingency.matchesAccounts(accountHost.getAccounts(), getTradingMode());
        if(allow == true && contingency.isEnabled() == false){


            AccountDescription d = null;

            MessageView settings = contingency.getAccount();
            if (settings != null) {
                d = OrderEntryAPI.getInstance().getAccountForRef(settings);
            } // if

            // without an account use the current account
            if (d == null) {
                d = OrderEntryController.getInstance().getCurrentAccountState();
            } // if

            boolean proceed = true;

            AbstractOrder order = contingency.getOrderInfo();
            ContingencyManager manager = ContingencyManager.getInstance();

            // restricted orders are rejected, others may need the user's confirmation
            boolean isRestricted = false;
            // isRestricted is kept so that a restricted contingency is not paused, which makes its
            // cancel events automatic.
            if (manager.isRestricted(order)) {

                InteractiveRestriction ir = new InteractiveRestriction(order, d);
                ir.check();
                ir.release();

                isRestricted = true;
                proceed = false;

            } else if (manager.requiresInteraction(order)) {

                InteractiveConfirmation ic = new InteractiveConfirmation(order, d);
                proceed = ic.confirm();
                ic.release();

            }

            // A rejected contingency is taken out of the list and journal but never enters the map
            // and fires no added or removed event.
            if (proceed == false) {

                String terminateReason = "restricted or the user did not want to continue";
                String info = reason + "; " + terminateReason;

                ContingencyLog.logMessage("WARNING: contingency " + contingency + " was not registered, reason=" + terminateReason);
                ErrorReporter.report(new Exception("isOnline=true, setOnline(false)"), getClass(), "ContingenciesManager._add() " + contingency + " reason=" + terminateReason);

                // Only contingencies restored from XML have their orders cancelled here, since
                // they may already have live orders.
                if (updated) {

                    if (!isRestricted) {
                        contingency.pause();
                    }

                    // delete orders because they won't get added to the trading system
                    deleteOrdersForTerminatedContingency(contingency, info);  

                    contingency.unpause();

                } // if
                                                
                contingencies.removeIdentity(contingency);

                contingencyJournal.unregister(contingency);

                ContingencyLog.logRemoving(contingency, terminateReason);

                return;

            }  // if

            // Contracts are subscribed before registering, so the quote state read below is
            // current.
            quoteRegistry.subscribe(contingency.getContracts());

            // tells whether the contingency is suspended around its updates
            boolean isSuspend = false;

            //
            // a contingency that is not loaded from XML stays suspended while it registers
            // and while the last known quote is applied
            //
            if (!contingency.isRegistered()) {

                if (!updated) {
                    isSuspend = true;
                    contingency.suspend();
                } // if

                contingency.register(oeApiAdapter, reason);

                if (!updated) {
                    contingency.unsuspend();
                } // if

            } // if

            //
            // enable after checking it is registered
            //
            contingency.setEnabled(true);

            QuoteSnapshot state = quoteRegistry.getQuoteState(contingency.getContract());
            if (state != null) {

                if (isSuspend) {
                    contingency.suspend();            
                } // if

                contingency.setMarketData(state);

                if (isSuspend) {
                    contingency.unsuspend();            
                } // if

            }  // if

            // Price-change watchers are added only after setup has succeeded.
            if (contingency.matches(ExecutionEvent.PRICE_CHANGED)) {
                priceChangedContingencies.add(contingency);
            }

        } // if        
        
        // A contingency that fails the checks is forced disabled, with a warning if it had been
        // enabled, yet it still stays in the list and is registered in the map below.
        if(allow == false){
            if(contingency.isEnabled()){
                ContingencyLog.logMessage("WARNING: contingency " + contingency + " was online in ContingenciesManager._add(), reason=" + reason);
                ErrorReporter.report(new Exception("isOnline=true, setOnline(false)"), getClass(), "ContingenciesManager._add() " + contingency + " reason=" + reason);
            } // if
            contingency.setEnabled(false);
        } // if


        // 
        // push the contingency into the registry at this point...
        //
        registerContingency(contingency, updated, reason);

    } // addInternal


    private void removeByContingency(OrderContingency contingency, String reason) {

        // An unknown contingency is ignored.
        int i = contingencies.indexOf(contingency);
        if (i < 0) return;

        removeContingencyAt(i, reason);

    } // removeByContingency


    private void removeContingencyAt(int i, String reason) {

        OrderContingency contingency = (OrderContingency) contingencies.get(i);

        // Teardown order: log, take out of the list and journal, disable and unsubscribe if
        // enabled, unregister from the adapter if registered, then remove from the map, fire the
        // event and mark it DELETED if NEW.
        ContingencyLog.logRemoving(contingency, reason);
        
        contingencies.removeRange(i, 1);

        contingencyJournal.unregister(contingency);

        if (contingency.isEnabled()) {

            if (contingency.matches(ExecutionEvent.PRICE_CHANGED)) {
                priceChangedContingencies.removeIdentity(contingency);
            }

            quoteRegistry.unsubscribe(contingency.getContracts());

            contingency.setEnabled(false);
        }

        if(contingency.isRegistered()){
            contingency.unregister(oeApiAdapter, reason);
        }

       unregisterContingency(contingency, reason);

    }  // removeContingencyAt


    public XmlNode getXmlState(String groupId) {
        // Serialises one group of the group store into an XmlNode; setXmlState below loads the
        // store from one.
        return xmlStore.toMessage(groupId);
    } // getXmlState


    public void setXmlState(XmlNode data) {
        xmlStore.fromMessage(data);
    } // setXmlState


    public String saveState(Side side) {
        // The group id comes from the host's group manager, and the record stores the current time
        // and the given side.
        String groupId = accountHost.getGroupManager().nextGroupId();
        xmlStore.addGroup(System.currentTimeMillis(), groupId, side);
        return groupId;
    } // saveState


    public OrderRecord getStateFor(String groupId) {
        return xmlStore.getGroup(groupId);
    } // getStateFor


    public ObjectListView getContingenciesForKeys(String contingencyId) {

        // The argument is looked up as a group in xmlStore; without a group, or with no
        // contingencies at all, the shared emptyList is returned.
        OrderRecord g = xmlStore.getGroup(contingencyId);
        if (g == null) {
            return emptyList;
        } // if

        if (contingencies.size() == 0) {
            return emptyList;
        } // if

        ObjectList p = new ObjectList();

        HashSet tags = g.getTags();
        Iterator i2 = tags.iterator();
        while (i2.hasNext()) {
            String id = (String) i2.next();
            // Ids that are no longer in the map yield null entries; for example, a member removed
            // after grouping shows up as null, and HashSet iteration gives no particular order.
            OrderContingency test = getContingencyById(id);
            p.add(test);
        } // while

        return p.getView();

    } // getContingenciesForKeys


    /**
     * refreshes the order entry view
     */
    private void refreshMarket() {
        // Reads the host field directly, so it must not run after release.
        AccountManagerView managerView = accountHost;
        managerView.getGroupManager().refreshView();
    } // refreshMarket


    /**
     * Returns false when the contingency is null, no snapshot is available, the open market has no
     * prices, the closed market has no settlement, the time checks fail or anything throws; the
     * first three failures also show an error message.
     */
    private boolean checkQuote(OrderContingency c, boolean isCancel){

        if(c == null) return false;

        try {

            Contract contract = c.getContract();

            ServerAPI api = ServerAPI.getInstance();
            SpecializedSnapshotApi cache = api.getAccountHandler();

            QuoteModel update = null;
            
            try {
                // A failed snapshot call is reported and handled like a missing snapshot.
                update = cache.snapshot(contract, SnapshotMode.OE_GENERIC, BidAskMode.TOP_BID_ASK, new QuoteType[]{});
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass());
            }

            if (update == null) {                
                ContingencyLog.logMessage(c + " check quote failed reason: quote is null for contract " + contract);
                
                HashMap map = new HashMap(1);
                map.put("contract", contract != null ? contract.getName() : "");

                String prompt = Messages.getMessage("OrderEntry", "id_contingency_no_quotes_data_error", map);
                // With isCancel the message is prefixed with the contingency and followed by the
                // will-be-cancelled notice; every call in this class passes false.
                if (isCancel) {
                    StringBuilder builder = StringBuilderPool.borrow();
                    builder.append(c).append("\n");
                    builder.append(prompt).append("\n");
                    builder.append(Messages.getMessage("OrderEntry", "id_contingency_will_be_canceled"));
                    prompt = builder.toString();
                    StringBuilderPool.recycle(builder);
                }

                OrderEntryNotificator.getInstance().showError((AccountSettings) null, prompt);
                map.clear();

                return false;
                
            } // if

            // if open and bid, ask, last sale and "ps" are all missing
            if (update.isTrading() == true) {
                // Fails only when all four values are NaN; for example, bd, ak and ps NaN with ls
                // at 101.5 still passes.
                if (Double.isNaN(update.getValueFor("bd"))
                    && Double.isNaN(update.getValueFor("ak"))
                    && Double.isNaN(update.getValueFor("ls"))
                    && Double.isNaN(update.getValueFor("ps"))
                    ) {

                    ContingencyLog.logMessage(c + " check quote failed reason: no quotes data for contract " + contract);
                    
                    HashMap map = new HashMap(1);
                    map.put("contract", contract != null ? contract.getName() : "");

                    String prompt = Messages.getMessage("OrderEntry", "id_contingency_no_quotes_data_error", map);
                    if (isCancel) {
                        StringBuilder builder = StringBuilderPool.borrow();
                        builder.append(c).append("\n");
                        builder.append(prompt).append("\n");
                        builder.append(Messages.getMessage("OrderEntry", "id_contingency_will_be_canceled"));
                        prompt = builder.toString();
                        StringBuilderPool.recycle(builder);
                    }

                    OrderEntryNotificator.getInstance().showError((AccountSettings) null, prompt);
                    map.clear();

                    return false;

                } // if

            } else {

                // if closed and the settlement value is invalid
                if (Double.isNaN(update.getValueFor("st"))) {
                    
                    ContingencyLog.logMessage(c + " check quote failed reason: market close and no settlement for contract " + contract);
                    
                    HashMap map = new HashMap(1);
                    map.put("contract", contract != null ? contract.getName() : "");

                    String prompt = Messages.getMessage("OrderEntry", "id_contingency_no_quotes_settlement_error", map);
                    if (isCancel) {
                        StringBuilder builder = StringBuilderPool.borrow();
                        builder.append(c).append("\n");
                        builder.append(prompt).append("\n");
                        builder.append(Messages.getMessage("OrderEntry", "id_contingency_will_be_canceled"));
                        prompt = builder.toString();
                        StringBuilderPool.recycle(builder);
                    }
 
                    OrderEntryNotificator.getInstance().showError((AccountSettings) null, prompt);
                    map.clear();

                    return false;

                } // if

            }

            // Cancellation checks stop after the quote checks; the activation and placement rules
            // apply only to adds.
            if(isCancel) return true;

            // without a weekend logout time there is nothing more to check
            DateTime weekend = CVSApplication.getInstance().getWeekendLogout();
            // Without a weekend logout time the activation and placement checks are skipped and
            // the contingency is accepted.
            if(weekend == null) return true;


            // Both validators get the weekend logout time; failing either one rejects the
            // contingency without any message from this method.
            if (ContingencyValidator.checkActivationTime(c, weekend) == false) {

                return false;
            
            } else if (ContingencyValidator.canPlace(c, update, weekend) == false) {

                return false;

            }  // if

            
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ContingenciesManager.checkQuoteDataFor " + c);
            return false;
        }

        return true;

    } // checkQuote

}  // class
