/*
 * Declares the contract of a trading session. It covers connecting with account settings and a
 * progress listener, disconnecting with a reason, and reading connection state and features. It
 * also gives access to the portfolio, API, market data and DOM sources, order lists and caches,
 * order creation, submission and actions, and security tags and holdings. Many calls, including
 * connect, submitOrder, applyAction and applyReport, declare SessionException for failures.
 * getState is the only default method, and it returns getConnectionState.
 */
package CVS.dom.connection;

import CVS.orderentry2.OrderActionInfo;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.DataSetAccess;
import CVS.quotes.MdpService;
import CVS.dom.DomDataSource;
import CVS.r.api.SessionApi;
import CVS.r.api.SessionEventListener;
import CVS.r.api.SessionException;
import CVS.trading.inject.ui.InjectOptions;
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
import CVS.order.event.ProgressListener;
import CVS.order.CareAction;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.ReportAction;

import java.util.Currency;
import java.util.Vector;

public interface TradingSession {

    void connect(AccountSettings settings, ProgressListener progressListener) throws SessionException;

    void disconnect(DisconnectReason reason);

    ConnectionState getConnectionState();

    /**
     * Same as getConnectionState.
     */
    default ConnectionState getState() {
        return getConnectionState();
    }

    void selectAccount(String accountId) throws SessionException;

    AdapterFeatures getFeatures();

    DisplayFeatures getDisplayFeatures();

    AccountSettings getAccountSettings();

    void addListener(SessionEventListener listener);

    void removeListener(SessionEventListener listener);

    double convert(Security security, Currency fromCurrency, Currency toCurrency, double amount) throws SessionException;

    Quote getQuote(MultiLegOrder order) throws SessionException;

    CashAmount getCashAmount(Security security, Contract contract) throws SessionException;

    SessionApi getApi();

    Portfolio getPortfolio();

    /**
     * Declared separately from getConnectionState; nothing in this interface ties the two results
     * together, so each implementation decides whether they agree.
     */
    ConnectionState getCurrentState();

    DataSetAccess getDataSetAccess();

    MdpService getMdpService();

    DomDataSource getDomDataSource();

    ObjectListView loadOrders(ProgressListener progressListener) throws SessionException;

    ObjectListView getOrderList();

    /**
     * Takes the same arguments as refreshOrderCache, and both can throw SessionException; the
     * refresh variant is the one to call when cached data must be rebuilt.
     */
    OrderCache getOrderCache(MessageView message, ProgressListener progressListener) throws SessionException;

    OrderCache refreshOrderCache(MessageView message, ProgressListener progressListener) throws SessionException;

    /**
     * Unlike the order cache calls, this declares no checked exception; forceRefresh is passed
     * through to the implementation.
     */
    ObjectListView getOrdersFor(MessageView message, boolean forceRefresh);

    AccountStatusCache getAccountStatus(MessageView message) throws SessionException;

    void submitOrder(CVSOrder order) throws SessionException;

    BaseOrder createOrder(MultiLegOrder order, LabeledQuote quote, OrderActionInfo actionInfo);

    Blotter buildBlotter(OrderGroup group, LabeledQuote quote) throws SessionException;

    /**
     * The only order-creation variant that declares SessionException; createOrder and
     * createOrderByName do not.
     */
    BaseOrder createOrderFromMessage(MessageView message, String orderKey, LabeledQuote quote, OrderActionInfo actionInfo) throws SessionException;

    BaseOrder createOrderByName(String orderName, MultiLegOrder order, LabeledQuote quote, OrderActionInfo actionInfo);

    void populateChart(OrderEntry chart, Vector selected) throws SessionException;

    ObjectListView getHoldings(Security security) throws SessionException;

    void setTag(Security security, String tag) throws SessionException;

    ObjectListView getWorkingOrders(Security security) throws SessionException;

    void removeTag(Security security, String tag) throws SessionException;

    CVSOrder applyAction(CVSOrder order, CareAction action, Object param, OrderActionInfo actionInfo) throws SessionException;

    /**
     * Returns a OrderEntry, which need not be the chart passed in.
     */
    OrderEntry applyReport(OrderEntry chart, ReportAction reportAction, Object param) throws SessionException;

    /**
     * Returns a plain Object, so callers must cast the result to the type the key implies.
     */
    Object resolveSetting(AccountSettings settings, Object key, boolean forceRefresh);

    void setOption(String option, InjectOptions value);
}
