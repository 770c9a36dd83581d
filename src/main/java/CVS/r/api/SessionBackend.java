/*
 * Declares the backend that a trading session delegates to: login and disconnect, account
 * selection, connection state and feature sets, currency conversion, quotes and cash figures,
 * market-data and portfolio access, order and registry loading, and creating, placing and amending
 * orders. SessionWrapper holds one SessionBackend, registers a single SessionEventListener on it
 * when constructed, and forwards most calls one to one, converting these order types to and from
 * the CVSOrder family. Methods that can fail declare SessionException; the getters, createOrder
 * and createValuePair do not.
 */
package CVS.r.api;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.orderentry2.OrderActionInfo;
import CVS.dom.connection.Portfolio;
import CVS.quotes.DataSetAccess;
import CVS.quotes.MdpService;
import CVS.dom.DomDataSource;
import CVS.order.event.ProgressListener;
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
import CVS.r.order.OrderRecord;
import CVS.r.order.OrderRegistry;
import CVS.r.order.Quote;
import CVS.r.order.ReplacementTicket;
import CVS.r.order.Security;
import CVS.r.order.ValuePair;
import CVS.order.CareAction;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.ReportAction;

import java.util.Currency;

public interface SessionBackend {
	
	/**
	 * SessionWrapper.connect calls login, while SessionWrapper.selectAccount calls connect(String)
	 * below, so the names are swapped between the two interfaces.
	 */
	void login(AccountSettings account, ProgressListener listener) throws SessionException;
	void disconnect(DisconnectReason reason);	
	
	/**
	 * SessionWrapper.getCurrentState reads this, whereas getConnectionState below is forwarded
	 * under its own name; nothing here ties the two values together.
	 */
	ConnectionState getState();
	void connect(String account) throws SessionException;

	AdapterFeatures getFeatures();
	DisplayFeatures getDisplayFeatures();
	AccountSettings getAccountSettings();

	void addListener(SessionEventListener listener);
	void removeListener(SessionEventListener listener);
	
	double convert(Security security, Currency from, Currency to, double value) throws SessionException;
	Quote getQuote(MultiLegOrder pricing) throws SessionException;
	CashAmount getCashAmount(Security security, Contract contract) throws SessionException;
	
	SessionApi getApi();
	
	Portfolio getPortfolio();
	ConnectionState getConnectionState();
	DataSetAccess getDataSetAccess();
	MdpService getMdpService();
	DomDataSource getDomDataSource();		

	/**
	 * SessionWrapper casts each element of getOrders to OrderRef and each element of
	 * getCompletedOrders to AccountSubscription. Any other element type fails those casts with
	 * ClassCastException.
	 */
	ObjectListView getOrders(ProgressListener listener);
	ObjectListView getCompletedOrders(ProgressListener listener);

	/**
	 * loadRegistry backs getOrderCache and refreshRegistry backs refreshOrderCache. The wrapper
	 * walks the getOrders, getItems and getExtras enumerations of the result without null checks,
	 * while its session may be null.
	 */
	OrderRegistry loadRegistry(MessageView alias, ProgressListener listener) throws SessionException;
	OrderRegistry refreshRegistry(MessageView alias, ProgressListener listener) throws SessionException;

	CashBalance getCashBalance(MessageView contract) throws SessionException;
	
	void placeOrder(Order order) throws SessionException;
	Order createOrder(MultiLegOrder pricing, LabeledQuote account, 
			OrderActionInfo action);
	Blotter buildBlotter(OrderGroup orders, LabeledQuote account) throws SessionException;	
	ValuePair createValuePair(ReplacementTicket order, LabeledQuote account, 
			OrderActionInfo action);
	Order createOrderFor(
			MessageView alias, String account, LabeledQuote quote,
			OrderActionInfo action) throws SessionException;
	void updateRecord(OrderRecord item, LabeledQuote account) throws SessionException;
	void updateDraft(OrderDraft2 item, LabeledQuote account) throws SessionException;
	
	ObjectListView getMessages(Security security);
	/**
	 * SessionWrapper.getWorkingOrders calls this with a null key and casts each element to
	 * ExecutionReport.
	 */
	ObjectListView getFirmOrders(FirmProviderKey row);
	void addMessage(OrderMessage item) throws SessionException;
	void addExecution(ExecutionReport report) throws SessionException;

	/**
	 * SessionWrapper converts the returned Order back to a CVSOrder, not the one it passed in, so
	 * the amended result must come back through the return value.
	 */
	Order applyAction(
			Order order, CareAction action, Object value, OrderActionInfo action2)
			throws SessionException;
	OrderRecord applyReport(OrderRecord report, ReportAction action, Object value)
			throws SessionException;
}
