/*
 * Reports one field of one working order, chosen by four arguments: provider, account name, order
 * id and a detail code. calculate checks the argument count and posts the argument work to the
 * "QELOrders" context. processArguments acquires a shared ProviderMonitor and, once the account is
 * resolved, a shared AccountMonitor. It then finds the order among the account's working orders
 * and emits the chosen field from showDetail. Every value, including the " - " placeholder, goes
 * out through reportError. Monitor callbacks post tasks to the same context instead of working on
 * the notifying thread, and release returns both counted monitors to MonitorRegistry.
 */
package CVS.k.b.a.a.orders;

import CVS.collections.ObjectListView;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.order.OrderType;
import CVS.order.TradingMode;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.a.orders.monitors.AccountListener;
import CVS.k.b.a.a.orders.monitors.AccountMonitor;
import CVS.k.b.a.a.orders.monitors.MonitorRegistry;
import CVS.k.b.a.a.orders.monitors.OrdersListener;
import CVS.k.b.a.a.orders.monitors.ProviderMonitor;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import app.order.text.OrderStatusHelper;
import CVS.util.ContextRegistry;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;

import java.util.Iterator;

public class OrderDetailsCommand extends AbstractFunction 
    implements OrdersListener, AccountListener {

	/**
	 * Holds the order last found by a lookup or last pushed by orderUpdated; showDetail reads it.
	 * It is null until an order is found and again after unsubscribeAccount.
	 */
	private CVSOrder currentOrder;
	/**
	 * Selects the field that showDetail emits; showDetail compares it case-insensitively, but
	 * onFillUpdate reacts only to an exact "FP".
	 */
	private String detailCode;
	
	/**
	 * Counted registry monitor, acquired on the first processArguments call and kept for later
	 * calls; release gives it back.
	 */
	private ProviderMonitor providerMonitor;
	/**
	 * Held only while the provider monitor has a resolved account; subscribeAccount acquires it,
	 * and unsubscribeAccount or release gives it back.
	 */
	private AccountMonitor accountMonitor;
	/**
	 * Set from the third argument and matched against CVSOrder.getThisOrderId in lookups and in
	 * update events.
	 */
	private String orderId;

	
	public OrderDetailsCommand(String name, String[] args, QelServer owner) {
		super(name, args, owner);
	}

	// --------------------------------------------------------------------------
	//                                                              Function Configuration
	// --------------------------------------------------------------------------

	@Override
	public void release() {
		// Each monitor is unregistered before it is released, so no more callbacks reach this
		// command. Releasing decrements the registry count and resets the monitor at zero, and
		// nulling the field makes a second release call do nothing.
		if (accountMonitor != null) {
			accountMonitor.removeListener(this);
			MonitorRegistry.getInstance().releaseAccountMonitor(accountMonitor);
			accountMonitor = null;
		}
		if (providerMonitor != null) {
			providerMonitor.removeListener(this);
			MonitorRegistry.getInstance().releaseProviderMonitor(providerMonitor);
			providerMonitor = null;
		}
		super.release();
	}

	@Override
    public String getName() {
		return "orderDetails";
	}

	// --------------------------------------------------------------------------
	//                                                                   RTD Calculation
	// --------------------------------------------------------------------------

	@Override
	public void calculate(String... arguments) {
		// A null array and any count other than four both end with an error text, and no task is
		// posted.
		if (arguments == null) {
			reportError("Invalid arguments");
			return;
		}
		
        if (arguments.length != 4) {
            reportError("Invalid number of arguments");
            return; 
        }

        // The argument work runs later on the "QELOrders" context, not on the calling thread;
        // every event handler below posts to the same context.
        OrderDetailsArgumentsTask desc = new OrderDetailsArgumentsTask(this, arguments);
        ContextRegistry.getInstance().getContext("QELOrders").post(desc);
	}
	
	// --------------------------------------------------------------------------
	//                                                                   Events Handling
	// --------------------------------------------------------------------------
	
	@Override
	public void orderUpdated(CVSOrder order) {
		// Only the tracked order is handled; the updated object replaces currentOrder, so the
		// refresh shows it without another lookup.
		if (orderId.equals(order.getThisOrderId())) {
			currentOrder = order;
			RefreshTask task = new RefreshTask(this);
			ContextRegistry.getInstance().getContext("QELOrders").post(task);
		}
	}
	
	@Override
	public void executionReported(OrderEntry details) {
		// Nothing is filtered here: every execution the account monitor reports is posted as a
		// task.
		OrderDetailsFillTask task = new OrderDetailsFillTask(this, details);
		ContextRegistry.getInstance().getContext("QELOrders").post(task);
	}

	@Override
	public void accountChanged(AccountDescription account) {
		// Changes are ignored until the provider monitor has a resolved account, and after that
		// only an equal account counts.
		AccountDescription acct = getAccount();
		if (acct != null && acct.equals(account)) {
			OrderDetailsReloadTask task = new OrderDetailsReloadTask(this);
			ContextRegistry.getInstance().getContext("QELOrders").post(task);
		}
	}
	
 
	// --------------------------------------------------------------------------
	//                                                                   Implementation
	// --------------------------------------------------------------------------

	private AccountDescription getAccount() {
		// Null when processArguments has not run yet or the account has not been found.
		return providerMonitor != null ? providerMonitor.getAccount() : null;
	}
	
	/**
	 * Reads the four arguments in order and stops at the first empty one with that argument's own
	 * message. A null element makes trim throw, and the catch turns that into the generic
	 * exception message. If the account is known, it subscribes and shows the detail; otherwise it
	 * drops any account monitor and shows " - ".
	 */
	void processArguments(String[] arguments) {
        try {
        		//---------------------------------- Provider -------------------------------------------------//
        		String providerName = arguments[0].trim();
        		if (providerName == null || providerName.length() == 0) {
        			reportError("Provider not specified");
        			return;
        		}
	        	// the second argument is the account
        		String accountName = arguments[1].trim();
        		if (accountName == null || accountName.length() == 0) {
        			reportError("Account not specified");
        			return;
        		}
        		// Only the first call acquires the monitor, so later calls with another provider
        		// or account name keep using the first one.
        		if (providerMonitor == null) {
					providerMonitor = MonitorRegistry.getInstance().getProviderMonitor(providerName, accountName);
	        		providerMonitor.addListener(this);
        		}
        		//---------------------------------- Order ID -------------------------------------------------//
                orderId = arguments[2].trim();
                if (orderId == null || orderId.length() == 0) {
	                reportError("Order ID not specified");
	                return;
	            }
                //---------------------------------- Detail Code ----------------------------------------------//
        		detailCode = arguments[3].trim();
        		if (detailCode == null || detailCode.length() == 0) {
        			reportError("Order detail not specified");
        			return;
        		}
        		//---------------------------------------------------------------------------------------------//
        		if (providerMonitor.getAccount() != null)
            		subscribeAccount();
            	else 
            		unsubscribeAccount();
        		
		} catch (Throwable error) {
			// Any exception from argument handling, subscription or the first detail is logged,
			// then shown as a fixed message.
			ErrorReporter.report(error, this.getClass(), "process order details");
        	reportError("Exception when trying to obtain the order details.");
        }
	}
	
	
	/**
	 * Looks the order up again in the account's working orders and shows it. A missing account or
	 * order shows " - "; a missing account also leaves currentOrder unchanged.
	 */
	final void resolveOrder() {
		if (providerMonitor == null) return;
		
		AccountDescription account = providerMonitor.getAccount();
		if (account == null) {
			reportError(" - ");
			return;
		}
		
		currentOrder = findOrder(account, orderId);
		if (currentOrder == null) {
			reportError(" - ");
			return;
		}
		
		showDetail();
	}



	/**
	 * Acquires the account monitor only once, so repeated calls add at most one registry count and
	 * one listener. It then refreshes the order.
	 */
	final void subscribeAccount() {
		if (providerMonitor == null) return;
		
		AccountDescription account = providerMonitor.getAccount();
		if (account == null) {
			reportError(" - ");
			return;
		}
		
		if (accountMonitor == null) {
			accountMonitor = MonitorRegistry.getInstance().getAccountMonitor(account);
			accountMonitor.addListener(this);
		}
    	
		resolveOrder();
	}
	
	/**
	 * Works even when no monitor is held; it always clears the order and shows " - ".
	 */
	final void unsubscribeAccount() {
		if (accountMonitor != null) {
	    	accountMonitor.removeListener(this);
	    	MonitorRegistry.getInstance().releaseAccountMonitor(accountMonitor);
	    	accountMonitor = null;
		}
		
		currentOrder = null;
		reportError(" - ");
	}

	// Find the order in the list of working orders, based on the Order ID
	private CVSOrder findOrder(AccountDescription account, String orderId) {
		CVSOrder order = null;
		// The trading mode comes from the account's descriptor, so the lookup uses the working
		// orders of the matching book.
		TradingMode mode = account.getDescriptor().getOrder();
		ObjectListView orders = OrderEntryAPI.getInstance().getWorkingOrders(account, mode);
		Iterator iter = orders.iterator();
		
		// Linear scan: the first order with the same id wins, and null is returned when none
		// matches.
		while(iter.hasNext()) {
			CVSOrder o = (CVSOrder)iter.next();
			if (this.orderId.equals(o.getThisOrderId())) {
				order = o;
				break;
			}
		}
		return order;
	}
	
	final void showDetail() {
		// A null order here covers both an order that was not found and one cleared by
		// unsubscribeAccount.
		if (currentOrder == null) {
			reportError(" - ");
			return;
		}
		String id = currentOrder.getThisOrderId();
		try {
			// Codes are tested in this order, case-insensitively, and any other code gives
			// "Invalid parameter". Each branch emits a single string.
			if (detailCode.equalsIgnoreCase("SM")) {
				// SM means that we want to show the order details in one string
				String description = currentOrder.toString().replaceAll("=",":");
				// keep the description within 200 characters
				description = (description.length() <= 200) ? description :
					description.substring(0, 200);
				// SM output is the order's toString with every "=" turned into ":", cut to its
				// first 200 characters; for example, a 260-character text keeps characters 0 to
				// 199.
				reportError(description);
			}
			else if (detailCode.equalsIgnoreCase("ST")) {
				// request for the status of the order
				String status = OrderStatusHelper.describeOrderAdapter(currentOrder);
				reportError(status);
			}
			else if (detailCode.equalsIgnoreCase("SD")) {
				// request for the side of an order
				reportError(OrderTextFormatter.describeSide(currentOrder.getBuySell()));
			}
			else if (detailCode.equalsIgnoreCase("QT")) {
				// request for the original (total) amount of contracts for an order
				int totalQty = currentOrder.getTotalQty();
				// With a factor above one the quantity is shown as a decimal, so 250 with factor
				// 100 gives "2.5". A factor of one or less leaves the integer as it is.
				int f = OrderEntryUtilities.getQuantityFactor(currentOrder.getContract());
				if (f > 1)
					reportError(String.valueOf(totalQty / (double)f));
				else
					reportError(String.valueOf(totalQty));
			}
			else if (detailCode.equalsIgnoreCase("FQ")) {
				// request for the filled amount of contracts for an order
				int filledQty = currentOrder.getFilledQty();
				// Same factor rule as QT, applied to the filled quantity.
				int f = OrderEntryUtilities.getQuantityFactor(currentOrder.getContract());
				if (f > 1)
					reportError(String.valueOf(filledQty / (double)f));
				else
					reportError(String.valueOf(filledQty));
			}
			else if (detailCode.equalsIgnoreCase("RQ")) {
				// request for the remaining amount of contracts for an order
				int remaingQty = currentOrder.getRemainingQty();
				// Same factor rule as QT, applied to the remaining quantity.
				int f = OrderEntryUtilities.getQuantityFactor(currentOrder.getContract());
				if (f > 1)
					reportError(String.valueOf(remaingQty / (double)f));
				else
					reportError(String.valueOf(remaingQty));
			}
			else if (detailCode.equalsIgnoreCase("INS")) {
				// request for the short name of the asset instrument
				if (currentOrder.getContract() != null) 
					reportError(currentOrder.getContract().getName());
				else 
					reportError("The instrument could not be determined");
			}
			else if (detailCode.equalsIgnoreCase("IND")) {
				// request for the description of the instrument
				if (currentOrder.getContract() != null) 
					reportError(ContractFactory.describe(currentOrder.getContract()));
				else 
					reportError("The instrument could not be determined");
			}
			else if (detailCode.equalsIgnoreCase("OT")) {
				// request for the type of the order
				OrderType t = currentOrder.getExchange();
				// OT output is what OeDefaults.BuySellCodec.describe returns for the value from
				// getExchange.
				String otype = OeDefaults.BuySellCodec.describe(t);
				reportError(otype);
			}
			else if (detailCode.equalsIgnoreCase("PR")) {
				// PR reports getPrice, formatted for the contract, only when getExchange passes
				// isLimitType; otherwise the message names the order id.
				if (OrderEntryUtilities.isLimitType(currentOrder.getExchange()))
					reportError(PositionDetailUtils.formatValue(currentOrder.getContract(),
							currentOrder.getPrice()));
				else 
					reportError("Order " + id + " does not have premium price");
			}
			else if (detailCode.equalsIgnoreCase("FP")) {
				// request for the price at which the order was filled
				if (OrderStatusHelper.isFilledOrPartiallyFilled(currentOrder) || 
						currentOrder.getFilledQty() > 0) {
					// FP is computed when the status helper reports filled or partly filled, or
					// when any quantity has filled. Without a resolved account it falls back to
					// "0".
					AccountDescription account = getAccount();
					if (account != null) {
						reportError(computeFillPrice(account, currentOrder));
					}
					else
						reportError("0");
				}
				else {
					reportError("0");	// no filled quantity
				}
			}
			else if (detailCode.equalsIgnoreCase("AVP")) {
				// AVP shows getTrailAmount through PriceCodec, or " - " when the value is NaN.
				String value1 = Double.isNaN(currentOrder.getTrailAmount()) ?
						" - " : PriceCodec.formatValue(' ', currentOrder.getTrailAmount());
				reportError(value1);
			}
			else if (detailCode.equalsIgnoreCase("LP")) {
				// LP reports getStopPrice, and only for types that isStopWithLimitType accepts.
				if (OrderEntryUtilities.isStopWithLimitType(currentOrder.getExchange()))
					reportError(PositionDetailUtils.formatValue(currentOrder.getContract(),
							currentOrder.getStopPrice()));
				else 
					reportError("Order " + id + " does not have limit price");
			}
			else if (detailCode.equalsIgnoreCase("LF")) {
				// LF needs a duration; the good-till value is passed with it to the formatter.
				if (currentOrder.getDuration() != null) {
					reportError(PositionDetailUtils.formatLifetime(currentOrder.getDuration(), 
							currentOrder.getGoodTill()));
				}
				else 
					reportError("Order " + id + " does not have lifetime");
			}
			else if (detailCode.equalsIgnoreCase("DT")) {
				// DT uses the source time's own toString.
				if (currentOrder.getSourceTime() != null) 
					reportError(currentOrder.getSourceTime().toString());
				else 
					reportError("Order " + id + " does not have date-time");
			}
			else if (detailCode.equalsIgnoreCase("SI")) {
				// SI emits getOrderType unchanged when it is not null.
				if (currentOrder.getOrderType() != null) 
					reportError(currentOrder.getOrderType());
				else 
					reportError("Order " + id + " does not have special instructions");
			}
			else if (detailCode.equalsIgnoreCase("XID")) {
				// XID emits getClientOrderId when it is present.
				if (currentOrder.getClientOrderId() != null) 
					reportError(currentOrder.getClientOrderId());
				else 
					reportError("Order " + id + " does not have exchange order id");
			}
			else if (detailCode.equalsIgnoreCase("ODC")) {
				// ODC emits the order's CHAIN_ID tag.
				reportError(currentOrder.getTag(OrderLinkType.CHAIN_ID));
			}
			else
				reportError("Invalid parameter");
		}
		catch(Throwable error) {
			// Any exception from a branch is logged and replaced by a message naming the code and
			// the order id, which was read before the try.
			ErrorReporter.report(error, this.getClass(), "order detail processing");
        	reportError("Exception when processing the order detail " + detailCode + " for order #" + id);
		}
	}
	
	// Computes the average fill price from the fills found in the net position snapshot
	private String computeFillPrice(AccountDescription account, CVSOrder order) {
		// This message is returned on every failure path: no position, no matching fills, a NaN
		// sum or an exception.
		String ret = "The fill price could not be computed.";
		try {
			TradingMode mode = account.getDescriptor().getOrder();
			// The position is looked up in the book for the account's trading mode, using the
			// account descriptor and the order's contract.
			NetPosition position = OrderEntryAPI.getInstance().getBookForMode(mode).getPositionsManager().getPosition(account.getDescriptor(), order.getContract());
			if (position == null) return ret;
			
			ObjectListView list = position.getPositionSnapshot();
			int cumulativeQty = 0;
			double sumNotional = 0.0;
			for(OrderEntry entity : (Iterable<OrderEntry>) list) {
				if (entity instanceof FilledOrder) {
					FilledOrder filledOrder = (FilledOrder)entity;
					// Only FilledOrder entries whose getAccountName equals this order's id are
					// summed. Each adds its getOrderQuantity as quantity and getQuantity times
					// that quantity to the notional.
					if (order.getThisOrderId().equals(filledOrder.getAccountName())) {
						int execQty = filledOrder.getOrderQuantity();
						cumulativeQty += execQty;
						double fillPrice = filledOrder.getQuantity();	// get the filled price for this execution
						sumNotional += fillPrice * execQty;
					}
				}
			}
			double avg = Double.NaN;
			// A zero total would divide by zero and a NaN sum would give a NaN average, so both
			// cases return the message.
			if (cumulativeQty == 0 || Double.isNaN(sumNotional)) 
				return ret;
			
			// Worked example: fills of 2 at 10.0 and 3 at 10.5 give 51.5 / 5 = 10.3. With a
			// two-digit price symbol this is formatted with 4 decimals.
			avg = sumNotional / cumulativeQty;
			int n = PriceCodec.getDigitCount(order.getContract().getPriceSymbol());
			n = (n < 4) ? 4 : n;	// at least 4 decimals will be used
			return DoubleStrings.formatDecimal(avg, n);
		}
		catch(Throwable t) {
			ErrorReporter.report(t, this.getClass(), "get fill price");
			return ret;
		}
	}
	
	// --------------------------------------------------------------------------
	//                                                         Account Listener Interface
	// --------------------------------------------------------------------------
	
	@Override
	public void accountAdded(AccountDescription account) {
		// Adding the account only posts a close task to the same context; no account work runs on
		// the notifying thread.
		OrderDetailsCloseTask task = new OrderDetailsCloseTask(this);
		ContextRegistry.getInstance().getContext("QELOrders").post(task);
	}

	@Override
	public void accountRemoved(AccountDescription account) {
		// Removing the account posts a retry task to the same context.
		OrderDetailsRetryTask task = new OrderDetailsRetryTask(this);
		ContextRegistry.getInstance().getContext("QELOrders").post(task);
	}
	
	// --------------------------------------------------------------------------
	//                                                             Event Handling Methods
	// --------------------------------------------------------------------------
	
	void onFillUpdate(OrderEntry details) {
		// Only fills matter. The entry's getAccountName must equal the tracked id and the detail
		// code must be exactly "FP". The order is then found again in the fill's account and the
		// detail is shown again.
		if (!(details instanceof FilledOrder)) return;
		
		if ("FP".equals(detailCode) && orderId.equals(details.getAccountName())) {
			currentOrder = findOrder(details.getAccount(), orderId);
			showDetail();
		}
	}
}
