package CVS.contingency4;

import CVS.orderentry2.OrderActionInfo;
import CVS.dom.connection.InstrumentFilter;
import CVS.dom.connection.Portfolio;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.DataSetAccess;
import CVS.quotes.MdpService;
import CVS.dom.DomDataSource;
import CVS.r.api.SessionApi;
import CVS.r.api.SessionBackend;
import CVS.r.api.SessionEventListener;
import CVS.r.api.SessionException;
import CVS.r.order.AccountSettings;
import CVS.r.order.AdapterFeatures;
import CVS.r.order.Blotter;
import CVS.r.order.CashAmount;
import CVS.r.order.CashBalance;
import CVS.r.order.DisplayFeatures;
import CVS.r.order.ExecutionReport;
import CVS.r.order.FirmProviderKey;
import CVS.r.order.LabeledQuote;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Order;
import CVS.r.order.OrderDraft2;
import CVS.r.order.OrderGroup;
import CVS.r.order.OrderMessage;
import CVS.r.order.OrderRegistry;
import CVS.r.order.OrderRecord;
import CVS.r.order.Quote;
import CVS.r.order.ReplacementTicket;
import CVS.r.order.Security;
import CVS.r.order.ValuePair;
import CVS.order.event.ProgressListener;
import CVS.order.CareAction;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.ReportAction;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.LogFile;

import java.util.Currency;

/**
 * Wraps a backend engine and delegates lifecycle operations to the contingency
 * router while forwarding the other operations to the wrapped engine.
 */
class OrderEngineAdapter implements InstrumentFilter, SessionBackend {

    /** Wrapped engine. */
    protected SessionBackend engine;
    /** Delegate that handles routing for this adapter. */
    private ContingencyDelegate delegate;
    /** Order origin used for the feature flags. */
    private OrderOrigin rules;

    /**
     * Creates the adapter and delegate for the given engine.
     */
    public OrderEngineAdapter(SessionBackend engine, ContingencyContext state, LogFile log,
        OrderOrigin rules) {
        // The engine is stored before the delegate is built, and the delegate gets the same
        // engine, so routed calls and forwarded calls reach one backend.
        this.engine = engine;
        this.rules = rules;
        // Each adapter creates its own delegate, so routing state is never shared between
        // adapters.
        this.delegate = ContingencyDelegateFactory.create(engine, state, log, rules);
    }

    /** Starts the underlying engine and initializes the delegate. */
    @Override
    public void login(AccountSettings profile, ProgressListener listener)
        throws SessionException {
        // Startup goes only through the delegate; the wrapped engine is not started directly here.
        delegate.startEngine(profile, listener);
    }

    /** Disconnects by stopping the delegate engine. */
    @Override
    public void disconnect(DisconnectReason reason) {
        // The reason is not passed on; stopping is left entirely to the delegate.
        delegate.stopEngine();
    }

    /** Returns the connection state of the wrapped engine. */
    @Override
    public ConnectionState getConnectionState() {
        // Connection state is read from the wrapped engine, not the delegate, so it reflects the
        // backend link itself.
        return engine.getConnectionState();
    }

    /** Delegates connection to the wrapped engine. */
    @Override
    public void connect(String confirmationText) throws SessionException {
        engine.connect(confirmationText);
    }

    /**
     * Copies the wrapped engine's features and sets the execution flags for the origin;
     * in simulation mode the contingency order types are registered as well.
     */
    @Override
    public AdapterFeatures getFeatures() {
        // A fresh features object is filled so the wrapped engine's own instance is never
        // modified.
        AdapterFeatures f = new AdapterFeatures();
        AdapterFeatures baseFeatures = engine.getFeatures();
        f.copyFrom(baseFeatures);
        // The flags are set after the copy, so for this origin they override whatever the base
        // features held.
        f.setDefaultExecutionFlag(rules, true);
        f.setOverrideExecutionFlag(rules, true);

        // Contingency order types are advertised only in simulation mode; otherwise callers see
        // the base features plus the two execution flags.
        if (OrderEntryUtilities.isSimulationMode()) {
            f.addInstructionOverride(OrderFeature.SYNTHETIC, rules);
            f.addInstructionOverride(OrderFeature.TIMED, rules);
            f.addInstructionOverride(OrderFeature.PARKED, rules);
            f.addInstructionOverride(OrderFeature.VTI, rules);
            f.addInstructionOverride(OrderFeature.ICEBERG, rules);
            f.addInstructionOverride(OrderFeature.ADV_ICEBERG, rules);
            f.addInstructionOverride(OrderFeature.TRAILING, rules);
        }

        return f;
    }

    /** Returns a copy of the wrapped engine's display features. */
    @Override
    public DisplayFeatures getDisplayFeatures() {
        // Each call returns a new object, so callers may change it without affecting the wrapped
        // engine.
        DisplayFeatures out = new DisplayFeatures();
        out.putAll(engine.getDisplayFeatures());
        return out;
    }

    /** Delegates account settings to the wrapped engine. */
    @Override
    public AccountSettings getAccountSettings() {
        return engine.getAccountSettings();
    }

    /** Delegates order placement to the delegate. */
    @Override
    public Order createOrder(MultiLegOrder newOrder, LabeledQuote refquote, OrderActionInfo info) {
        // Placement, replacement, cancel-by-id and cancel routing go through the delegate, while
        // submit, drafts and cancel-by-order go straight to the engine; moving a call between the
        // two changes whether the contingency router sees it.
        return delegate.placeOrder(newOrder, refquote, info);
    }

    /** Routes cancels through the delegate. */
    @Override
    public Blotter buildBlotter(OrderGroup query, LabeledQuote refquote)
        throws SessionException {
        return delegate.routeCancel(query, refquote);
    }

    /** Delegates order replacement to the delegate. */
    @Override
    public ValuePair createValuePair(ReplacementTicket ticket,
        LabeledQuote refquote, OrderActionInfo info) {
        return delegate.replaceOrder(ticket, refquote, info);
    }

    /** Delegates cancel-by-id to the delegate. */
    @Override
    public Order createOrderFor(MessageView contract, String orderId, LabeledQuote refquote,
        OrderActionInfo info)
        throws SessionException {
        return delegate.cancelOrderById(contract, orderId, refquote, info);
    }

    /** Delegates submit to the wrapped engine. */
    @Override
    public void updateRecord(OrderRecord order, LabeledQuote refquote)
        throws SessionException {
        // This bypasses the delegate, so the router does not track orders sent this way.
        engine.updateRecord(order, refquote);
    }

    /** Delegates order drafts to the wrapped engine. */
    @Override
    public void updateDraft(OrderDraft2 order, LabeledQuote refquote)
        throws SessionException {
        engine.updateDraft(order, refquote);
    }

    /** Returns orders known to the wrapped engine. */
    @Override
    public ObjectListView getOrders(ProgressListener listener) {
        return engine.getOrders(listener);
    }

    /** Delegates open orders query to the wrapped engine. */
    @Override
    public ObjectListView getCompletedOrders(ProgressListener listener) {
        return engine.getCompletedOrders(listener);
    }

    /** Delegates state lookup to the wrapped engine. */
    @Override
    public Quote getQuote(MultiLegOrder order) throws SessionException {
        return engine.getQuote(order);
    }

    /** returns the cash amount. */
    @Override
    public CashAmount getCashAmount(Security commodity,
        Contract contract) throws SessionException {
        return engine.getCashAmount(commodity, contract);
    }

    /** Queries orders through the delegate. */
    @Override
    public OrderRegistry loadRegistry(
        MessageView contract, ProgressListener progressListner) throws SessionException {
        // Order queries go through the delegate, so results can include orders it manages.
        return delegate.queryOrders(contract, progressListner);
    }

    /** Returns pending orders through the delegate. */
    @Override
    public OrderRegistry refreshRegistry(MessageView contract,
        ProgressListener progressListener) throws SessionException {
        return delegate.getPendingOrder(contract, progressListener);
    }

    /** Delegates cash balance lookups to the delegate. */
    @Override
    public CashBalance getCashBalance(MessageView contract)
        throws SessionException {
        return delegate.getCashBalance(contract);
    }

    /** Delegates cancel-by-order to the wrapped engine. */
    @Override
    public void placeOrder(Order updateSrc) throws SessionException {
        engine.placeOrder(updateSrc);
    }

    /** Delegates amount conversion to the wrapped engine. */
    @Override
    public double convert(Security commodity,
        Currency fromCurrency, Currency toCurrency,
        double amount) throws SessionException {
        return engine.convert(commodity, fromCurrency, toCurrency, amount);
    }

    /** Returns orders by security from the wrapped engine. */
    @Override
    public ObjectListView getMessages(Security commodity) {
        return engine.getMessages(commodity);
    }

    /** Returns orders by firm/provider from the wrapped engine. */
    @Override
    public ObjectListView getFirmOrders(FirmProviderKey firmProviderKey) {
        return engine.getFirmOrders(firmProviderKey);
    }

    /** Delegates messaging to the wrapped engine. */
    @Override
    public void addMessage(OrderMessage message) throws SessionException {
        engine.addMessage(message);
    }

    /** Delegates reports to the wrapped engine. */
    @Override
    public void addExecution(ExecutionReport executionReport) throws SessionException {
        engine.addExecution(executionReport);
    }

    /** Registers a listener with the delegate. */
    @Override
    public void addListener(SessionEventListener listener) {
        // Listeners are registered with the delegate rather than the engine, so session events
        // reach them through the router.
        delegate.addEventListener(listener);
    }

    /** Removes a listener from the delegate. */
    @Override
    public void removeListener(SessionEventListener listener) {
        delegate.removeEventListener(listener);
    }

    /**
     * Forwarded unchanged to the wrapped engine.
     */
    @Override
    public SessionApi getApi() {
        return engine.getApi();
    }

    @Override
    public Portfolio getPortfolio() {
        return engine.getPortfolio();
    }

    /** Returns the connection status reported by the wrapped engine. */
    @Override
    public ConnectionState getState() {
        return engine.getState();
    }

    /** Returns data set access exposed by the wrapped data provider. */
    @Override
    public DataSetAccess getDataSetAccess() {
        return engine.getDataSetAccess();
    }

    /** Returns the data provider of the wrapped engine. */
    @Override
    public MdpService getMdpService() {
        return engine.getMdpService();
    }

    /** Delegates market data access to the wrapped engine. */
    @Override
    public DomDataSource getDomDataSource() {
        return engine.getDomDataSource();
    }

    /** Delegates order updates to the wrapped engine. */
    @Override
    public Order applyAction(Order source, CareAction action,
        Object orderInfo, OrderActionInfo info) throws SessionException {
        return engine.applyAction(source, action, orderInfo, info);
    }

    /** Delegates record updates to the wrapped engine. */
    @Override
    public OrderRecord applyReport(OrderRecord source, ReportAction action,
        Object orderInfo) throws SessionException {
        return engine.applyReport(source, action, orderInfo);
    }

    /**
     * An engine that does not implement InstrumentFilter is treated as supporting no contract at
     * all.
     */
    @Override
    public boolean accepts(Contract contract) {
        if (engine instanceof InstrumentFilter) {
            return ((InstrumentFilter) engine).accepts(contract);
        }

        return false;
    }

}
