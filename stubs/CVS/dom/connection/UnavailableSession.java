package CVS.dom.connection;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.dom.DomDataSource;
import CVS.order.CareAction;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.FeedSource;
import CVS.order.ReportAction;
import CVS.order.event.ProgressListener;
import CVS.orderentry2.OrderActionInfo;
import CVS.quotes.DataSetAccess;
import CVS.quotes.MdpService;
import CVS.r.api.ErrorCode;
import CVS.r.api.ErrorOrigin;
import CVS.r.api.SessionApi;
import CVS.r.api.SessionEventListener;
import CVS.r.api.SessionException;
import CVS.r.order.AccountSettings;
import CVS.r.order.AdapterFeatures;
import CVS.r.order.Blotter;
import CVS.r.order.CashAmount;
import CVS.r.order.DisplayFeatures;
import CVS.r.order.LabeledQuote;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderGroup;
import CVS.r.order.Quote;
import CVS.r.order.Security;
import CVS.trading.inject.ui.InjectOptions;

import java.util.Currency;
import java.util.Vector;

/**
 * Stand-in: the common part of the broker order-entry engines (TT, CQG, OAK, FIX/RTH sessions),
 * which talk to the brokers' servers and are not to be had in this build. Login fails with a
 * SessionException "not available in this build", so the session never connects: queries answer
 * empty lists, and requests that need the broker fail the same way. Listeners are kept.
 */
public abstract class UnavailableSession implements TradingSession {

    public static final String NOT_AVAILABLE = "not available in this build";

    protected final FeedSource feed;
    protected AccountSettings accountSettings;
    private final ObjectList listeners = new ObjectList();
    private final AdapterFeatures features = new AdapterFeatures();
    private final DisplayFeatures displayFeatures = new DisplayFeatures();

    protected UnavailableSession(FeedSource feed) {
        this.feed = feed;
    }

    /**
     * The failure of every request that needs the broker's server.
     */
    protected SessionException unavailable() {
        return new SessionException(ErrorOrigin.ADAPTER, feed, ErrorCode.NOT_SUPPORTED, NOT_AVAILABLE);
    }

    @Override
    public void connect(AccountSettings settings, ProgressListener progressListener) throws SessionException {
        this.accountSettings = settings;
        throw unavailable();
    }

    @Override
    public void disconnect(DisconnectReason reason) {
    }

    @Override
    public ConnectionState getConnectionState() {
        return ConnectionState.DISCONNECTED;
    }

    @Override
    public ConnectionState getCurrentState() {
        return getConnectionState();
    }

    @Override
    public void selectAccount(String accountId) throws SessionException {
        throw unavailable();
    }

    @Override
    public AdapterFeatures getFeatures() {
        return features;
    }

    @Override
    public DisplayFeatures getDisplayFeatures() {
        return displayFeatures;
    }

    @Override
    public AccountSettings getAccountSettings() {
        return accountSettings;
    }

    @Override
    public void addListener(SessionEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(SessionEventListener listener) {
        listeners.removeIdentity(listener);
    }

    @Override
    public double convert(Security security, Currency fromCurrency, Currency toCurrency, double amount) throws SessionException {
        throw unavailable();
    }

    @Override
    public Quote getQuote(MultiLegOrder order) throws SessionException {
        throw unavailable();
    }

    @Override
    public CashAmount getCashAmount(Security security, Contract contract) throws SessionException {
        throw unavailable();
    }

    /**
     * No session, so none of its services: null.
     */
    @Override
    public SessionApi getApi() {
        return null;
    }

    @Override
    public Portfolio getPortfolio() {
        return null;
    }

    @Override
    public DataSetAccess getDataSetAccess() {
        return null;
    }

    @Override
    public MdpService getMdpService() {
        return null;
    }

    @Override
    public DomDataSource getDomDataSource() {
        return null;
    }

    @Override
    public ObjectListView loadOrders(ProgressListener progressListener) throws SessionException {
        return new ObjectList().getView();
    }

    @Override
    public ObjectListView getOrderList() {
        return new ObjectList().getView();
    }

    @Override
    public OrderCache getOrderCache(MessageView message, ProgressListener progressListener) throws SessionException {
        throw unavailable();
    }

    @Override
    public OrderCache refreshOrderCache(MessageView message, ProgressListener progressListener) throws SessionException {
        throw unavailable();
    }

    @Override
    public ObjectListView getOrdersFor(MessageView message, boolean forceRefresh) {
        return new ObjectList().getView();
    }

    @Override
    public AccountStatusCache getAccountStatus(MessageView message) throws SessionException {
        throw unavailable();
    }

    @Override
    public void submitOrder(CVSOrder order) throws SessionException {
        throw unavailable();
    }

    @Override
    public BaseOrder createOrder(MultiLegOrder order, LabeledQuote quote, OrderActionInfo actionInfo) {
        throw new IllegalStateException(NOT_AVAILABLE);
    }

    @Override
    public Blotter buildBlotter(OrderGroup group, LabeledQuote quote) throws SessionException {
        throw unavailable();
    }

    @Override
    public BaseOrder createOrderFromMessage(MessageView message, String orderKey, LabeledQuote quote, OrderActionInfo actionInfo) throws SessionException {
        throw unavailable();
    }

    @Override
    public BaseOrder createOrderByName(String orderName, MultiLegOrder order, LabeledQuote quote, OrderActionInfo actionInfo) {
        throw new IllegalStateException(NOT_AVAILABLE);
    }

    @Override
    public void populateChart(OrderEntry chart, Vector selected) throws SessionException {
        throw unavailable();
    }

    @Override
    public ObjectListView getHoldings(Security security) throws SessionException {
        return new ObjectList().getView();
    }

    @Override
    public void setTag(Security security, String tag) throws SessionException {
        throw unavailable();
    }

    @Override
    public ObjectListView getWorkingOrders(Security security) throws SessionException {
        return new ObjectList().getView();
    }

    @Override
    public void removeTag(Security security, String tag) throws SessionException {
        throw unavailable();
    }

    @Override
    public CVSOrder applyAction(CVSOrder order, CareAction action, Object param, OrderActionInfo actionInfo) throws SessionException {
        throw unavailable();
    }

    @Override
    public OrderEntry applyReport(OrderEntry chart, ReportAction reportAction, Object param) throws SessionException {
        throw unavailable();
    }

    @Override
    public Object resolveSetting(AccountSettings settings, Object key, boolean forceRefresh) {
        return null;
    }

    @Override
    public void setOption(String option, InjectOptions value) {
    }
}
