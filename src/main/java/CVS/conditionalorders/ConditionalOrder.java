/*
 * Models one chart-driven conditional order: a rule on a named chart that, when it fires, places a
 * market, limit or stop order for a symbol, side, quantity and tick offset on an account.
 * tryTrigger is the entry point for a hit. It checks enablement, the account's trading state,
 * timestamp order and trading mode, then disables the order and either posts a removal task or
 * schedules a refresh task. handlePlacement, showConfirmationDialog and placeOrderOnCharts carry
 * an order through connecting its account, deciding whether a review dialog appears, and
 * submitting it. Setters notify the registered listeners, each kind of change through its own
 * callback, and handlePlacingOrderEvent records the outcome of a submission.
 */
package CVS.conditionalorders;

import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.action.ActionResult;
import CVS.action.Action2;
import CVS.accounts.combo.PreviewMode;
import CVS.chart.SeriesDescriptor;
import CVS.chartmonitor.RuleNode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contingency2.ContingencyManager;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.dom.connection.TradingSession;
import CVS.i18n.Messages;
import CVS.order.ConnectionState;
import CVS.order.OrderSource;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.action.OrderActionFactory;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.util.ContextRegistry;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Each instance holds both the rule definition and its run-time trigger state; tryTrigger is
 * synchronized, so concurrent hits on one order are handled one at a time.
 */
public class ConditionalOrder implements ConditionalOrderEvent {
    private boolean enabled;
    private RuleNode rule;
    private String chartName;
    private String priceSource;
    private int priceLevel;
    private String conditionText;
    /**
     * Printed through toString in getDescription and toString, so it must be non-null before
     * either is called.
     */
    private ConditionalOrderExpiry expiry;
    private TriggerAction triggerAction;
    /**
     * Derived from the trigger action once in the constructor; setTriggerAction does not recompute
     * it, and placeOrderOnCharts reads this field to choose the review behaviour.
     */
    private PreviewMode previewMode;
    private String symbol;
    private Side side;
    private int quantity;
    /**
     * Offset in ticks from the quote's base price; zero makes buildLegOrder produce a market
     * order.
     */
    private int priceOffset;
    private TimeInForce timeInForce;
    AccountDescription account;
    /**
     * Last computed target price: set from computeTargetPrice when a hit is accepted, then
     * overwritten by the built order's price at submission.
     */
    private double adjustment;
    /**
     * Number of the order placed by the last submission, or null when none was read back from the
     * result.
     */
    private String placedOrderId;
    private boolean valid;
    private ConditionOrderLabel orderList;
    private long creationTime;
    /**
     * Timestamp of the last accepted hit; 0 means never, and tryTrigger rejects hits whose
     * timestamp is not strictly later.
     */
    private long lastTriggerTime;
    private TriggerState triggerState;
    /**
     * Raw set of ConditionalOrderEventListener; notification order is unspecified and adding the
     * same listener twice has no effect.
     */
    private HashSet listeners;
    /**
     * Supplies the trading mode (getOrder) and account mode (getAccount) the order belongs to;
     * tryTrigger compares the former with the current trading mode.
     */
    MessageView messageView;
    private boolean flagged=false;
    private String conditionalOrderId;
    /**
     * Null until createTextHolder runs; handlePlacingOrderEvent writes the placed order number
     * into it.
     */
    private OrderTextHolder textHolder;
    private SeriesDescriptor descriptor;
    /** Period code and length of the chart the condition is evaluated on. */
    private String chartResolution;
    private int chartResolutionRange;
    /** Place of the order in its table, kept when the order is edited. */
    private int position;
    /** Set when the order was read back from the saved settings. */
    private boolean loaded;

    public ConditionalOrder(
            boolean enabled,
            String chartName,
            RuleNode rule,
            Side side,
            String symbol,
            int quantity,
            int priceOffset,
            ConditionalOrderExpiry expiry,
            String tifName,
            AccountDescription accountDescription,
            MessageView messageView,
            TriggerAction triggerAction) {
        creationTime=System.currentTimeMillis();
        this.enabled = enabled;
        this.chartName = chartName;
        this.rule = rule;
        this.side = side;
        this.symbol = symbol;
        this.quantity = quantity;
        this.priceOffset = priceOffset;
        timeInForce=toTimeInForce(tifName);
        orderList = new ConditionOrderLabel(chartName, rule, messageView);
        this.expiry = expiry;
        this.triggerAction = triggerAction;
        // A null description leaves account null, and handlePlacement then searches the account
        // list for a matching one.
        if(accountDescription!=null)
            this.account = accountDescription;
        this.messageView = messageView;
        // triggerAction is compared with equals here, so it must be non-null.
        previewMode = toPreviewMode(triggerAction);

        // The text starts as the rule's string form; setConditionText can later replace it without
        // touching rule.
        conditionText = rule.toString();

        listeners=new HashSet();
        lastTriggerTime=0;
        valid=true;
        // A new order starts IDLE, valid and never triggered, so its first hit with any positive
        // timestamp passes the ordering check.
        triggerState=TriggerState.IDLE;
    }

    /**
     * The base price is moved offset ticks, downward for BUY and upward for any other side. With
     * base 100.0, tick 0.25 and offset 4 this gives 99.0 for a buy and 101.0 for a sell. An
     * unknown contract leaves tick NaN and a missing quote leaves base NaN, so either case yields
     * NaN.
     */
    public double computeTargetPrice(int offset) {
        Contract contract = ContractFactory.getInstance().findContract(getSymbol());
        double base = getBasePrice(contract);
        int sign = sideSign(getSide());
        double tick = Double.NaN;
        if(contract!=null)
            tick = contract.getTickSize();
        double price = base + sign * tick * offset;
        return price;
    }

    private double getBasePrice(Contract contract) {
        double basePrice = lookupQuotePrice(contract);
        return basePrice;
    }

    /**
     * BUY returns -1, so a positive offset places a buy below the base price and a sell above it.
     */
    private int sideSign(Side side) {
        if(side==Side.BUY)
            return -1;
        return 1;
    }

    /**
     * Tries the quote fields "ls", "st" and "ps" in that order and keeps the first value that is
     * not NaN; returns NaN when no quote exists or all three are NaN.
     */
    private double lookupQuotePrice(Contract contract) {
        double basePrice=Double.NaN;
        QuoteModel quote = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.NO_BID_ASK);
        if(quote!=null) {
            basePrice = quote.getValueFor("ls");
            if(Double.isNaN(basePrice))
                basePrice = quote.getValueFor("st");
            if(Double.isNaN(basePrice))
                basePrice = quote.getValueFor("ps");
        }
        return basePrice;
    }

    /**
     * IMMEDIATLY maps to NO_GUI, SHOW_ORDER_PREVIEW to PREVIEW, and every other action to CUSTOM.
     */
    private PreviewMode toPreviewMode(TriggerAction triggerAction) {
        if(triggerAction.equals(TriggerAction.IMMEDIATLY))
            return PreviewMode.NO_GUI;
        if(triggerAction.equals(TriggerAction.SHOW_ORDER_PREVIEW))
            return PreviewMode.PREVIEW;
        return PreviewMode.CUSTOM;
    }

    private TimeInForce toTimeInForce(String tifName) {
        TimeInForce tif = OeDefaults.BuySellCodec.parseTimeInForce(tifName);
        return tif;
    }

    public String getChartName() {
        return chartName;
    }

    public void setDescriptor(SeriesDescriptor seriesDesc) {
        descriptor=seriesDesc;
    }

    public SeriesDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Prefers the descriptor's display name once setDescriptor has supplied one, otherwise the raw
     * chart name.
     */
    public String getDisplayChartName() {
        if(descriptor==null) return chartName;
        return descriptor.getDisplayName();
    }

    public void setPriceSourceAndLevel(String xAxisId, int priceIdx) {
        this.priceSource = xAxisId;
        this.priceLevel = priceIdx;
    }

    public String getPriceSource() {
        return priceSource;
    }

    public int getPriceLevel() {
        return priceLevel;
    }

    public RuleNode getRule() {
        return rule;
    }

    public String getConditionText() {
        return conditionText;
    }

    /**
     * The key under which the manager keeps this order: chart, rule and account.
     */
    public ConditionOrderLabel getOrderLabel() {
        return new ConditionOrderLabel(chartName, rule, messageView);
    }

    /**
     * Built once in the constructor from the same chart, rule and message view that getOrderLabel
     * uses; getOrderLabel builds a fresh instance on each call.
     */
    public ConditionOrderLabel getOrderList() {
        return orderList;
    }

    public boolean isValid() {
        return valid;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getLastTriggerTime() {
        return lastTriggerTime;
    }

    public void setLastTriggerTime(long ts) {
        lastTriggerTime = ts;
    }

    /**
     * Shifts the timestamp into the configured time basis using the symbol's contract, and leaves
     * it unshifted when that basis is EXCHANGE.
     */
    public String formatTimestamp(long ts) {
        TimeBasis timestampMode = GeneralSettings.getInstance().getTimestampMode();
        if(timestampMode != TimeBasis.EXCHANGE)
            ts = TimeOffsets.applyBasisOffset(ts, timestampMode, ContractFactory.getInstance().findContract(getSymbol()));
        DateTime dateTime = new DateTime(ts);
        String text = dateTime.toString();
        return text;
    }

    /**
     * Always applies the EXCHANGE basis offset, so toString can show the exchange-time form next
     * to the configured one.
     */
    public String formatExchangeTimestamp(long ts) {
        ts = TimeOffsets.applyBasisOffset(ts, TimeBasis.EXCHANGE, ContractFactory.getInstance().findContract(getSymbol()));
        DateTime dateTime = new DateTime(ts);
        String text = dateTime.toString();
        return text;
    }

    void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public TriggerAction getTriggerAction() {
        return triggerAction;
    }

    /**
     * Only the stored action changes here; previewMode keeps the value derived at construction.
     */
    public void setTriggerAction(TriggerAction newAction) {
        triggerAction = newAction;
        notifyPlaceOrderTypeChanged();
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side newSide) {
        side = newSide;
        notifySideChanged();
    }

    public String getSymbol() {
        return symbol;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int newQuantity) {
        quantity = newQuantity;
        notifyQuantityChanged();
    }

    public int getPriceOffset() {
        return priceOffset;
    }

    public void setPriceOffset(int newPriceOffset) {
        priceOffset = newPriceOffset;
        notifyPriceOffsetChanged();
    }

    /**
     * Calls toString on timeInForce directly, unlike getTimeInForceLabel, so a null time in force
     * is not handled here.
     */
    public String getTimeInForceName() {
        return timeInForce.toString();
    }

    /**
     * @return the TIF label. empty if no TIF specified
     */
    public String getTimeInForceLabel() {
        return timeInForce==null ? "" : timeInForce.getLocalizedLabel();
    }

    public void setTimeInForce(String tifName) {
        timeInForce = toTimeInForce(tifName);
        notifyLifetimeChanged();
    }

    public ConditionalOrderExpiry getExpiry() {
        return expiry;
    }

    public void setExpiry(ConditionalOrderExpiry expiry) {
        this.expiry = expiry;
        notifyExpiryChanged();
    }

    public AccountDescription getAccount() {
        return account;
    }

    public void setAccount(AccountDescription acc) {
        account=acc;
        notifyAccountChanged();
    }

    public MessageView getMessageView() {
        return messageView;
    }

    public void setAdjustment(double l) {
        adjustment=l;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns early when the state is unchanged, so listeners and the manager see only real
     * transitions.
     */
    public void setEnabled(boolean newEnabled) {
        if(enabled==newEnabled)return;
        enabled=newEnabled;
        notifyEnabledChanged();
    }

    public void setConditionText(String value) {
        conditionText=value;
        notifyConditionChanged();
    }

    public void setConditionalOrderId(String orderId) {
        conditionalOrderId=orderId;
    }

    public String getConditionalOrderId() {
        return conditionalOrderId;
    }

    public void setChartResolution(String period, int range) {
        chartResolution = period;
        chartResolutionRange = range;
    }

    public String getChartResolution() {
        return chartResolution;
    }

    public int getChartResolutionRange() {
        return chartResolutionRange;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Package-private; tryTrigger sets TRIGGERED on each accepted hit.
     */
    void setTriggerState(TriggerState state) {
        triggerState=state;
    }

    public TriggerState getTriggerState() {
        return triggerState;
    }

    public void setValid(boolean b){
        valid=b;
    }


    /**
     * Null listeners are ignored by both add and remove.
     */
    public void addListener(ConditionalOrderEventListener l){if(l!=null)listeners.add(l);}

    public void removeListener(ConditionalOrderEventListener l){if(l!=null)listeners.remove(l);}

    /**
     * Iterates over a snapshot array, so a listener may add or remove listeners during dispatch; a
     * throwing listener is reported and the rest still run. Enabled changes are delivered through
     * onOpened. Afterwards the order is registered again with the manager, which no other notifier
     * here does.
     */
    private void notifyEnabledChanged() {
        Object[] listen = listeners.toArray();
        for (int i = 0; i < listen.length; i++) {
            ConditionalOrderEventListener l = (ConditionalOrderEventListener) listen[i];
            try {
                l.onOpened(this);
            } catch (Exception e) {
                ErrorReporter.report(e, this.getClass(), "Charts/ConditionalOrder/CVSConditionalOrder - enabledStatusChanged");
            }
        }
        ConditionalOrdersManager.getInstance().registerOrder(this);
    }

    /**
     * Side changes are delivered through onFilled, using the same snapshot-and-report loop.
     */
    private void notifySideChanged(){
        Object[] listen=listeners.toArray();
        for(int i=0;i<listen.length;i++){
            ConditionalOrderEventListener l=(ConditionalOrderEventListener)listen[i];
            try{l.onFilled(this);}catch(Exception e){
                ErrorReporter.report(e,this.getClass(),"ConditionalOrder/ConditionalOrder - sideChanged");
            }
        }
    }
    /**
     * Quantity changes are delivered through onCancelled.
     */
    private void notifyQuantityChanged(){
        Object[] listen=listeners.toArray();
        for(int i=0;i<listen.length;i++){
            ConditionalOrderEventListener l=(ConditionalOrderEventListener)listen[i];
            try{l.onCancelled(this);}catch(Exception e){
                ErrorReporter.report(e,this.getClass(),"ConditionalOrder/ConditionalOrder - quantityChanged");
            }
        }
    }
    /**
     * Price offset changes are delivered through onTriggered.
     */
    private void notifyPriceOffsetChanged(){
        Object[] listen=listeners.toArray();
        for(int i=0;i<listen.length;i++){
            ConditionalOrderEventListener l=(ConditionalOrderEventListener)listen[i];
            try{l.onTriggered(this);}catch(Exception e){
                ErrorReporter.report(e,this.getClass(),"ConditionalOrder/ConditionalOrder - priceOffsetChanged");
            }
        }
    }
    /**
     * Condition text changes are delivered through onClosed.
     */
    private void notifyConditionChanged(){
        Object[] listen=listeners.toArray();
        for(int i=0;i<listen.length;i++){
            ConditionalOrderEventListener l=(ConditionalOrderEventListener)listen[i];
            try{l.onClosed(this);}catch(Exception e){
                ErrorReporter.report(e,this.getClass(),"ConditionalOrders/ConditionalOrder - conditionChanged");
            }
        }
    }
    /**
     * Expiry changes are delivered through onModified.
     */
    private void notifyExpiryChanged(){
        Object[] listen=listeners.toArray();
        for(int i=0;i<listen.length;i++){
            ConditionalOrderEventListener l=(ConditionalOrderEventListener)listen[i];
            try{l.onModified(this);}catch(Exception e){
                ErrorReporter.report(e,this.getClass(),"ConditionalOrder/ConditionalOrder - auto-disableChanged");
            }
        }
    }
    /**
     * Trigger action changes are delivered through onAlert.
     */
    private void notifyPlaceOrderTypeChanged(){
        Object[] listen=listeners.toArray();
        for(int i=0;i<listen.length;i++){
            ConditionalOrderEventListener l=(ConditionalOrderEventListener)listen[i];
            try{l.onAlert(this);}catch(Exception e){
                ErrorReporter.report(e,this.getClass(),"ConditionalOrders/ConditionalOrder - placeOrderTypeChanged");
            }
        }
    }
    /**
     * Account changes are delivered through onEnabled.
     */
    private void notifyAccountChanged(){
        Object[] listen=listeners.toArray();
        for(int i=0;i<listen.length;i++){
            ConditionalOrderEventListener l=(ConditionalOrderEventListener)listen[i];
            try{l.onEnabled(this);}catch(Exception e){
                ErrorReporter.report(e,this.getClass(),"ConditionalOrder/ConditionalOrder - accountChanged");
            }
        }
    }
    /**
     * Time in force changes are delivered through onExpired.
     */
    private void notifyLifetimeChanged(){
        Object[] listen=listeners.toArray();
        for(int i=0;i<listen.length;i++){
            ConditionalOrderEventListener l=(ConditionalOrderEventListener)listen[i];
            try{l.onExpired(this);}catch(Exception e){
                ErrorReporter.report(e,this.getClass(),"ConditionalOrder/ConditionalOrder - orderLifetimeChanged");
            }
        }
    }


    /**
     * Returns true when a hit is accepted and false when it is ignored or fails; any Throwable is
     * reported and yields false. The checks must run in this order: enablement, account trading
     * state, timestamp, then trading mode. The trigger state, timestamp and adjustment are
     * recorded before the trading-mode branch, so they are set even when the order only shows a
     * notification.
     */
    synchronized boolean tryTrigger(long ts) {
        try {
            if(!isEnabled())
                return false;
            //if the account is not enabled for trading then
            //the order will not be triggered
            if(OrderEntryAPI.getInstance().getAccountForRef(messageView)!=null && !account.isTrading()) {
                showAccountNotEnabledDialog();
                setEnabled(false);
                return false;
            }
            // Check if a valid trigger is allowed
            if(getLastTriggerTime()!=0 && ts<=getLastTriggerTime())
                return false;
            // Mark this order as triggered
            setTriggerState(TriggerState.TRIGGERED);
            // Update the last trigger time stamp
            setLastTriggerTime(ts);
            // Calculate the adjustment based on current quote
            setAdjustment(computeTargetPrice(getPriceOffset()));
            // The order belongs to another trading mode than the current one
            if (getMessageView().getOrder() != OrderEntryController.getInstance().getTradingMode()) {
                showTriggeredDialog();
                return true;
            }
            //no account found for the message view
            if(OrderEntryAPI.getInstance().getAccountForRef(messageView)==null){
                // The removal is posted, with the hit timestamp, to the conditional_order context
                // rather than done on this thread.
                ContextRegistry.getOrCreateInstance().getContext("conditional_order").post(new RemoveOrderTask(this, ts));
            }else{
                //otherwise place the order
                scheduleRefresh();
            }
            // Disabling goes through setEnabled, so listeners are told and the manager registers
            // the order again.
            setEnabled(false);
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Exception when conditional order was hit");
        }
        return false;
    }

    /**
     * Blocks until the notifier has run on the event thread, then disables the order; if that
     * fails, the error is reported and the enabled state is left unchanged.
     */
    private void showTriggeredDialog(){
        try {
            SwingUtils.invokeAndWait(new TriggeredOrderNotifier(this));
            setEnabled(false);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "displayCondOrderTriggeredNotifDialog - exception when triggered in different trading mode notification dialog is displayed.");
        }
    }

    /**
     * Off the event thread it hands itself to ConditionalOrderRunner and returns. On it, it fills
     * the localized message's account placeholder, appends the order details, shows a warning
     * window and writes the message with the order id to the conditional orders log.
     */
    final void showAccountNotEnabledDialog() {
        try {
            if (!SwingUtils.isOnEventThread()) {
                SwingUtils.invokeNowOrLater(new ConditionalOrderRunner(this));
                return;
            }
            HashMap map=new HashMap(1);
            map.put("account", account.toString());
            String message = Messages.getMessage("OrderEntry", "id_cond_order_account_not_enable_trading", map);
            String detailedMessage = buildDetailedMessage(message);
            MessageWindow m = new MessageWindow(detailedMessage, MessageWindow.infoLevel);
            m.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("General", "Warning"), true);
            m.display();
            ConditionalOrdersLog.writeLine("CVSConditionalOrder ->" +  message+ "Conditional order id: " + getConditionalOrderId()+".\n");
        } catch (Throwable exception) {
            ErrorReporter.report(exception, this.getClass(), "displayAccountNotEnabledForTradingDialog - exception when account not enabled for trading notification dialog is displayed.");
        }
    }

    /**
     * Makes sure the order's account is connected and able to trade before calling
     * scheduleRefresh; the timestamp is passed through but not read here.
     */
    private void handlePlacement(long timestamp) {
        try{
            OrderEntryAPI orderEntryAPI=OrderEntryAPI.getInstance();
            // With no fixed account, the candidates are the account settings of the message view's
            // trading mode whose mode equals the message view's account and that have no book
            // state or a disconnected one.
            if(getAccount()==null){
                if(orderEntryAPI!=null){
                    ObjectListView accountList=orderEntryAPI.getAccountList(getMessageView().getOrder());
                    ObjectList accounts=new ObjectList();
                    for(Iterator i=accountList.iterator();i.hasNext();){
                        AccountSettings accountSettings=(AccountSettings) i.next();
                        if(accountSettings.getMode()==getMessageView().getAccount()){
                            TradingSession bookFor=orderEntryAPI.getBookState(accountSettings);
                            if(bookFor==null){
                                accounts.add(accountSettings);
                            }else if(bookFor.getConnectionState()==ConnectionState.DISCONNECTED){
                                accounts.add(accountSettings);
                            }
                        }
                    }
                    // Several candidates go to OrderHelper on the displayOEConnDialog context and
                    // placement stops here; one candidate is connected directly through
                    // getBookFor; none is reported, and placement still continues.
                    if(accounts.size()>1){
                        ContextRegistry.getOrCreateInstance().getContext("displayOEConnDialog").post(new OrderHelper(this, accounts));
                        return;
                    }else if(accounts.size()==1){
                        AccountSettings accountSettings=(AccountSettings)accounts.first();
                        OrderEntryAPI.getInstance().getBookFor(accountSettings);
                    }else{
                        ErrorReporter.report(new Exception(), this.getClass(), "conditionalOrderPlaced - the array containing the login info is empty");
                    }
                }
                // If the account cannot trade, the user is warned and the order is disabled
                // instead of refreshed.
                if(!account.isTrading()){
                    showAccountNotEnabledDialog();
                    setEnabled(false);
                    return;
                }
                scheduleRefresh();
                return;
            }else{
                // With a fixed account, an unknown book state stops placement after a report,
                // while a disconnected one starts a connection through getBookFor before
                // continuing.
                if(orderEntryAPI!=null){
                    AccountSettings findBook=getAccount().getSettings();
                    TradingSession bookFor=orderEntryAPI.getBookState(findBook);
                    if(bookFor==null)
                    {
                        ErrorReporter.report(new Throwable(), this.getClass(), "Cannot login to OE for the AuthentificationParameters: "+findBook.toString());
                        return;
                    }
                    if(bookFor.getConnectionState()==ConnectionState.DISCONNECTED){
                        orderEntryAPI.getBookFor(findBook);
                    }
                }
                // Same trading check as the no-account branch: a warning and disabling replace the
                // refresh.
                if(!account.isTrading()){
                    showAccountNotEnabledDialog();
                    setEnabled(false);
                    return;
                }
                scheduleRefresh();
                return;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "conditionalOrderPlaced - exception when trying to connect to oe and place the order");
        }
    }

    /**
     * The connections dialog closed with the order's account still disconnected: the order stays
     * inactive until its account connects.
     */
    final void onAccountDisconnected(){
        setEnabled(false);
        ConditionalOrdersLog.writeLine("CVSConditionalOrder -> displayConnectionsDialogAndConnect -> Account " + getAccount() +
                " is not connected. Conditional order: " + getConditionalOrderId() + " is disabled.\n");
    }

    /**
     * Queues ConnectionDialogTask on the event thread and returns without waiting for the dialog.
     */
    final void showConnectionsDialog(ObjectList loginInfo){
        try {
             SwingUtils.invokeLater(new ConnectionDialogTask(this, loginInfo));
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "displayConnectionsDialogAndConnect - exception when displaying dialogcontaining oe connections, or when logging failed");
        }
    }

    /**
     * Posts a new RefreshTask for this order to the conditionalOrders context.
     */
    final void scheduleRefresh(){
        RefreshTask refreshTask=new RefreshTask(this);
        ContextRegistry.getOrCreateInstance().getContext("conditionalOrders").post(refreshTask);
    }

    /**
     * @return The definition of the order as<br>
     * <b>Side Quantity Symbol @MKT TIF</b><br>
     * where<br>
     * Side = one of the possible sides (Buy|Sell)<br>
     * Quantity = order quantity<br>
     * Symbol = symbol<br>
     * MKT = price field, market with the optional price offset<br>
     * TIF = time in force
     */
    public String getOrderDefinition(){
        try {
            String locPriceOffset="MKT ";
            int priceOffset=getPriceOffset();
            if(priceOffset>0)
                locPriceOffset+="+ "+priceOffset;
            else if(priceOffset<0)
                locPriceOffset+=""+priceOffset;
            StringBuilder sb=StringBuilderPool.borrow();
            sb.append(getSide().toString()+" ");
            int quantity=getQuantity();
            String quantityStr=String.valueOf(quantity);
            if(symbol!=null && symbol.startsWith("FX.")){
                Contract contract = ContractFactory.getInstance().findContract(symbol);
                quantityStr=OrderEntryUtilities.formatQty(contract, quantity);
            }
            sb.append(quantityStr).append(" ");
            sb.append(getSymbol()).append(" ");
            sb.append("@").append(locPriceOffset).append(" ");
            sb.append(getTimeInForceName());
            String result=sb.toString();
            StringBuilderPool.recycle(sb);
            return result;
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "CVSConditionalOrder.getOrderDefinition()");
            return "";
        }
    }

    /**
     * Same layout and offset rules as getOrderDefinition, but with the localized side name and the
     * TIF label, which is empty when no TIF is set.
     */
    public String getOrderDefinitionTranslated() {
        try {
            String locPriceOffset = "MKT ";
            int priceOffset = getPriceOffset();
            if (priceOffset > 0)
                locPriceOffset += "+ " + priceOffset;
            else if (priceOffset < 0)
                locPriceOffset += "" + priceOffset;
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append(getSide().getLocalizedName()).append(" ");
            int quantity = getQuantity();
            String quantityStr = String.valueOf(quantity);
            if (symbol != null && symbol.startsWith("FX.")){
                Contract contract = ContractFactory.getInstance().findContract(symbol);
                quantityStr = OrderEntryUtilities.formatQty(contract, quantity);
            }
            sb.append(quantityStr).append(" ");
            sb.append(getSymbol()).append(" ");
            sb.append("@").append(locPriceOffset).append(" ");
            sb.append(getTimeInForceLabel());
            String result = sb.toString();
            StringBuilderPool.recycle(sb);
            return result;
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "CVSConditionalOrder.getOrderDefinitionTranslated()");
            return "";
        }
    }

    /**
     * Builds the order from the current quote, decides whether the review dialog appears, creates
     * the matching action and submits it with a ComponentsContingency callback for this order.
     */
    final void placeOrderOnCharts() {
        Contract contract = ContractFactory.getInstance().findContract(getSymbol());
        MultiLegOrder order = buildLegOrder(account, contract);
        order.setTimeInForce(timeInForce);
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        OrderEvent orderEvent = new OrderEvent(account.getDescriptor(), "Charts -> Conditional Order("+getConditionalOrderId()+")", "user action", "Charts->Conditional Order");
        orderEvent.setPayload(this);
        //whether the order review dialog is shown
        boolean showOrderReview=true;
        OrderEntrySettings orderEntrySettings=OrderEntrySettings.getInstance();
        if( previewMode == PreviewMode.NO_GUI){
            showOrderReview=false;
        }else if(previewMode == PreviewMode.NO_PREVIEW){
            //in this case we need to check the order entry settings as well
            if(orderEntrySettings!=null){
                Boolean stateObj=(Boolean)orderEntrySettings.getValue("Show order review dialog");
                if(stateObj!=null)
                    showOrderReview=stateObj;
            }
        }else if(previewMode == PreviewMode.CUSTOM && orderEntrySettings!=null){
            String val=(String)orderEntrySettings.getValue("Place Order");
            if("Enter the order immediately".equals(val)){
                Boolean stateObj=(Boolean)orderEntrySettings.getValue("Show order review dialog");
                if(stateObj!=null)
                    showOrderReview=stateObj;
            }
        }
        // Starts as the configured mode and changes only through the contingency override below.
        PreviewMode mode=previewMode;
        // If the contingency manager does not allow automation for this contract, the review is
        // forced back on in PREVIEW mode, whatever the settings say. isAutomationBlocked answers true
        // where automation is allowed.
        if (!showOrderReview) {
            ContingencyManager contingencyManager = ContingencyManager.getInstance();
            if (contingencyManager != null && !contingencyManager.isAutomationBlocked(contract)) {
                mode = PreviewMode.PREVIEW;
                showOrderReview = true;
            }
        }
        // The event is marked automatic exactly when no review dialog will be shown.
        orderEvent.setAuto(!showOrderReview);
        orderEvent.setOrderSource(OrderSource.CLIENT_CONTINGENCY);
        try {
            // Failures while creating the action or submitting it are reported and leave the
            // order's state as it is.
            Action2 action = OrderActionFactory.createAction(mode, account, order, null, orderEvent);
            //set the adjustment
            setAdjustment(order.getPrice());
            api.getSession().submit(action, new ComponentsContingency(this));
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "place conditional orders on charts");
        }
    }

    /**
     * A zero offset or an unknown price gives MKT. Otherwise a buy priced above the base is a STOP
     * and one at or below it is a LIMIT; a sell priced below the base is a STOP and one at or
     * above it is a LIMIT. With base 100.0 and tick 0.25, a buy at offset 4 prices at 99.0 as a
     * LIMIT, and at offset -4 at 101.0 as a STOP. The base price is looked up again for this
     * comparison, and no separate stop price is passed.
     */
    private MultiLegOrder buildLegOrder(AccountDescription account, Contract contract) {
        Side side = getSide();
        int quantity = getQuantity();
        int offset = getPriceOffset();
        double price;
        //in case the offset is zero
        if(offset==0)
            price=Double.NaN;
        else
            price = computeTargetPrice(offset);
        OrderType type;
        if (Double.isNaN(price))
            type = OrderType.MKT;
        else if (getSide()==Side.BUY) {
            if (price>getBasePrice(contract))
                type = OrderType.STOP;
            else
                type = OrderType.LIMIT;
        } else {
            if (price<getBasePrice(contract))
                type = OrderType.STOP;
            else
                type = OrderType.LIMIT;
        }
        double stop=Double.NaN;
        return OrderEntryFactory.buildOrder(account, side, quantity, contract, price, type, stop);
    }

    /**
     * When the message view has no account, it blocks until ConfirmationTask has run on the event
     * thread and goes on only if that task set triggerFlag.triggered, disabling the order
     * otherwise. With an account, it goes straight to handlePlacement.
     */
    final void showConfirmationDialog(long ts){
        try{
            TriggerFlag triggerFlag = new TriggerFlag(this);
            if(OrderEntryAPI.getInstance().getAccountForRef(messageView)==null){
                SwingUtils.invokeAndWait(new ConfirmationTask(this, ts, triggerFlag));
                if(triggerFlag.triggered){
                    handlePlacement(ts);
                }else{
                    setEnabled(false);
                }
            }else{
                handlePlacement(ts);
            }
        }catch(Throwable e){
            ErrorReporter.report(e, getClass(), "Exception when trying to show the confirmation dialog");
        }
    }

    /**
     * Produces four labelled lines (order definition, chart, condition, and message view
     * description with account), then a blank line, then the given description.
     */
    final String buildDetailedMessage(String description) {
        StringBuilder stb=StringBuilderPool.borrow();
        stb.append("Order definition: "+getOrderDefinition());
        stb.append('\n');
        stb.append("Chart: "+getChartName());
        stb.append('\n');
        stb.append("Condition: "+getConditionText());
        stb.append('\n');
        stb.append("Account: "+messageView.getDescription()+" - "+messageView.getAccount());
        stb.append('\n');
        stb.append(System.getProperty("line.separator"));
        stb.append(description);
        return stb.toString();
    }

    /**
     * Status 2 is logged as no order placed. Status 1 takes the first OrderPlacedInfo from the
     * result's list, stores its number and shows it in textHolder, or clears both when none can be
     * read. Other statuses change nothing. textHolder is written, so createTextHolder must have
     * run first.
     */
    final void handlePlacingOrderEvent(ActionResult actionResult) {
        try {
            if(actionResult.getStatus() == 2){
                ConditionalOrdersLog.writeLine("CVSConditionalOrder -> eventPlacingOrder -> Triggering conditional order: "+ getConditionalOrderId()+" was not resulted in placing an order.\n");
            }else if(actionResult.getStatus() == 1){
                OrderPlacedInfo placedInfo=null;
                try{
                    // A failed cast or an empty list is reported and then handled as the no-order
                    // case below.
                    placedInfo = (OrderPlacedInfo)((ObjectListView) actionResult.getValue()).first();
                }catch(Throwable e){
                    ErrorReporter.report(e, this.getClass(), "OE action result");
                }
                if(placedInfo!=null){
                    String orderID=placedInfo.getOrderIdStr();
                    placedOrderId=orderID;
                    textHolder.setText(placedOrderId);
                    ConditionalOrdersLog.writeLine("CVSConditionalOrder -> eventPlacingOrder ->Order: "+orderID+" is a result of triggering the conditional order: " +
                            getConditionalOrderId()+" " +
                            "\n");
                }else{
                    placedOrderId=null;
                    textHolder.setText(placedOrderId);
                    ConditionalOrdersLog.writeLine("CVSConditionalOrder -> eventPlacingOrder -> Triggering conditional order: "+ getConditionalOrderId()+" was not resulted in placing an order\n");
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "CVSConditionalOrder - eventPlacingOrder() - exception when trying to log the order number if possible");
        }
    }

    /** Number of the order placed when this order last triggered; null if none. */
    public String getOrderNumber() {
        return placedOrderId;
    }

    /** The holder that shows the placed order's number, once created. */
    public OrderTextHolder getOrder() {
        return textHolder;
    }

    /**
     * Replaces any earlier holder; handlePlacingOrderEvent writes only to the latest one.
     */
    public OrderTextHolder createTextHolder(){
        textHolder=new OrderTextHolder(this);
        return textHolder;
    }

    /**
     * Single-line summary of labelled fields separated by commas, with the expiry printed through
     * toString.
     */
    public String getDescription() {
        StringBuilder stb=StringBuilderPool.borrow();
        stb.append(" ");
        stb.append("Chart: "+getChartName());
        stb.append(",");
        stb.append(" ");
        stb.append("Condition: "+getConditionText());
        stb.append(",");
        stb.append(" ");
        stb.append("Order Definition: "+getOrderDefinition());
        stb.append(",");
        stb.append(" ");
        stb.append("Place order type: "+getTriggerAction());
        stb.append(",");
        stb.append(" ");
        stb.append("Auto - disable: "+getExpiry().toString());
        stb.append(" ");
        String result=stb.toString();
        StringBuilderPool.recycle(stb);
        return result;
    }


    /**
     * Multi-line bracketed dump. The exchange-time line appears only after a trigger, and without
     * an account the label comes from the message view's description and account.
     */
    @Override
    public String toString(){
        StringBuilder stb=StringBuilderPool.borrow();
        String exchangeTimeStamp=null;
        stb.append('\n');
        stb.append('[');
        stb.append("Conditional order id: "+getConditionalOrderId());
        stb.append('\n');
        stb.append("Chart: "+getChartName());
        stb.append('\n');
        stb.append("Condition: "+getRule().toString());
        stb.append('\n');
        stb.append("Last trigger time stamp: ");
        if(getLastTriggerTime()==0){
            stb.append("never");
        }else{
            stb.append(formatTimestamp(getLastTriggerTime()));
            exchangeTimeStamp = formatExchangeTimestamp(getLastTriggerTime());
        }
        stb.append('\n');
        if(exchangeTimeStamp != null){
            stb.append("Last trigger time stamp(exchange time): ");
            stb.append(exchangeTimeStamp);
            stb.append('\n');
        }
        stb.append("Order Definition: "+getOrderDefinition());
        stb.append('\n');
        stb.append("Place order type: "+getTriggerAction());
        stb.append('\n');
        String accountlabel;
        if(getAccount()==null){
            accountlabel=messageView.getDescription()+" - "+messageView.getAccount();
        }else{
            accountlabel=getAccount().toString();
        }
        stb.append("Account: "+accountlabel);
        stb.append('\n');
        stb.append("Auto - disable: "+getExpiry().toString());
        stb.append(']');
        stb.append('\n');
        String result=stb.toString();
        StringBuilderPool.recycle(stb);
        return result;
    }
}
