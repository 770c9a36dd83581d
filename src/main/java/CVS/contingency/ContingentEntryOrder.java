/*
 * Manages a contingency whose entry is a day market order that the contingency places itself, then
 * follows that order's fills, cancels, rejections and replacements by its order id. Until the
 * order goes out, getLinkedOrders models it with one reused unplaced order, `entryRequest`, kept
 * in `pendingEntries`. `refreshPending` marks that model as stale so the next call rebuilds it.
 * The entry is placed from register, from a price change on the contract once the contingency is
 * ready, or from an edit. When the order id first matches the order, placeEntryOrder returns
 * early. Order events then move the status to DELETED or COMPLETE_FILLED.
 */
package CVS.contingency;

import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.EventType;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.order.algo.AbstractOrder;
import CVS.orderentry2.CacheServices;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.order.entry3.OrderResolver;
import app.order.text.OrderStatusHelper;
import app.order.text.OrderText;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

/**
 * Contingency whose entry is a market order placed by the contingency itself.
 */
abstract class ContingentEntryOrder extends SimpleContingency {

	/**
	 * Id of the placed entry order, or null while nothing is placed. It is volatile because market
	 * data, order events and edits read and replace it, and it moves to the new id when the entry
	 * is cancel/replaced.
	 */
	private volatile String orderId;

	/**
	 * Holds at most the single modeled entry order that getLinkedOrders returns while no order has
	 * been placed.
	 */
	private ObjectList pendingEntries;
	private CVSOrder entryRequest; //base for modeling pending orders.
	/**
	 * Guards building and reading `pendingEntries` in getLinkedOrders.
	 */
	private Object lock;

	public ContingentEntryOrder(CVS.contingency.OrderType type) {
		super(type);
	}

	public ContingentEntryOrder(
		CVS.contingency.OrderType type,
		Contract contract) {

		this(type);
		setAttribute(OrderParameter.CONTRACT, contract);
	}

	/**
	 * Returns early if already released, so the list is released only once.
	 */
	@Override
	public void release() {
		if (isReleased2())
			return;
		pendingEntries.release();
		super.release();
	}

	/**
	 * Creates the lock, the one-slot list and the reusable unplaced order before anything can call
	 * getLinkedOrders.
	 */
	@Override
	protected void initialize() {
		super.initialize();
		this.lock = new Object();
		this.pendingEntries = new ObjectList(1);
		this.entryRequest = newUnplacedOrder();
	}

	/**
	 * Order updates and busted fills are wanted for tracking the entry, and price changes are
	 * wanted for placing it.
	 */
	@Override
	public boolean matches(ExecutionEvent event) {
		boolean isInterested = false;
		if ((event == ExecutionEvent.BUSTED_FILL)
			||(event == ExecutionEvent.ORDER_UPDATE))
		{
			isInterested = true;
		}else
		if (event == ExecutionEvent.PRICE_CHANGED) {
			isInterested = true;
		}
		return isInterested;
	}

	/**
	 * Reacts only to events for the current entry order, first following a replacement to its new
	 * id, then mapping terminal states to a status.
	 */
	@Override
	protected void onOrder(CVSOrder order) {
		if (orderId == null)
			return;
		// A replacement names the order it cancelled, so when that equals the tracked id, the old
		// id is recorded and the new one is tracked from then on.
		if (SwingUtils2.equalsNullSafe(
			orderId,
			order.getTag(OrderLinkType.CANCELLED_ORDER)))
		{
			addContingencyId(orderId);
			orderId = order.getThisOrderId();
		}
		if (!SwingUtils2.equalsNullSafe(
			orderId,
			order.getThisOrderId()))
		{
			return;
		}

		ContingencyLog.logEvent(this, order.describe());

		// The first four outcomes end here without applying order types, while a partial fill goes
		// on to applyOrderTypes below.
		if (order.getState() == OrderStatus.REJECTED) {
			setStatus(OrderState2.DELETED, "order rejected #" + order.getThisOrderId());
			return;
		}else
		if (OrderStatusHelper.isCanceledNotReplaced(order)) {
			setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " was canceled");
			return;
		}else
		if (OrderStatusHelper.isExpired(order)) {
			setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " is expired");
			return;
		}else
		if (OrderStatusHelper.isFilled(order)) {
			setStatus(OrderState2.COMPLETE_FILLED, "filled");
			return;
		}else
		if (OrderStatusHelper.isPartiallyFilled(order)) {
			//if the contingency is reset to zero quantity,
			//it becomes filled.
			int filledOrderQty = sumFilledQuantity(
				getAccount(), 
				order.getThisOrderId());

			// QUANTITY must hold an Integer. For example, 10 filled against a quantity of 10
			// completes the contingency.
			int quantity = ((Integer) getAttribute(OrderParameter.QUANTITY)).intValue();
			if (filledOrderQty >= quantity) {
				setStatus(OrderState2.COMPLETE_FILLED, "filledOrderQty = " + filledOrderQty + ", quantity = " + quantity);
			}
			// The returned label is not used, and the call runs only for the status checks it
			// makes on a NEW contingency.
			getPendingOrder();
		}

		applyOrderTypes(order);
	}

	/**
	 * Last traded price already acted on, used to skip repeated ticks at the same price.
	 */
	double lastPrice = Double.NaN;
	@Override
	protected void onMarketData(final QuoteSnapshot data) {

		if (!isReadyToSend()) {
			return;
		}

		Contract source = getOrder();
		if ((source == null) || (data.source == null)) {
			return;
		}

		// Ticks for other contracts are ignored, even though every price change is subscribed.
		if (!source.equals(data.source)) {
			return;
		}

		//nothing to do if the price did not change
		if (isEqualPrice(lastPrice, data.lastPrice)) {

			return;
		}

		lastPrice = data.lastPrice;

		// Has an effect only while no entry id exists, so in practice the first new price after
		// the contingency is ready sends the market order.
		placeEntryOrder();
	}	

	/**
	 * A busted fill on the entry cancels the entry and deletes the contingency.
	 */
	@Override
	protected void onOrderUpdate(OrderEntry data) {
		if ((orderId == null) ||
			!SwingUtils2.equalsNullSafe(
			orderId,
			data.getOrderId()))
		{
			return;
		}

		cancelOrder(findOrder(getAccount(), orderId), "Busted Fill");
		setStatus(OrderState2.DELETED, "Busted Fill");

		// The alert is skipped when BUSTED_FILL is flagged.
		if (!isFlagged(ExecutionEvent.BUSTED_FILL)) {
			StringBuffer b = new StringBuffer();
			b.append("The ");
			b.append(getOrderInfo().getOrderType().getDescription());
			b.append(" contingency\n was cancelled because of a busted fill:\n");
			b.append(OrderText.describeOrderByMode(data));

			sendAlert(EventType.ERROR, "Contingency was cancelled", b.toString());
		}
	}

	/**
	 * A live order update belongs to the entry only by id, and a null id never matches.
	 */
	@Override
	public ContingencyRole updateRelation(OrderEntry data) {
		String id = data.getOrderId();
		if (id == null)
			return ContingencyRole.NONE;
		if (SwingUtils2.equalsNullSafe(orderId, id)) {
			return ContingencyRole.ENTRY;
		}
		return super.updateRelation(data);
	}

	@Override
	public ContingencyRole orderRelation(CVSOrder order) {
		// Identity comparison picks out the modeled unplaced entry, which has no order id.
		if (order == entryRequest)
			return ContingencyRole.ENTRY;

		String orderId = order.getThisOrderId();
		if (orderId == null)
			return ContingencyRole.NONE;
		if (SwingUtils2.equalsNullSafe(this.orderId, orderId)) 
			return ContingencyRole.ENTRY;
		return ContingencyRole.NONE;
	}

	@Override
	public ContingencyRole contingencyRelation(OrderContingency c) {
		//entry order may match only by id.
		return ContingencyRole.NONE;
	}

	/**
	 * For a NEW contingency, checks the live entry's state and may move the status to DELETED or
	 * COMPLETE_FILLED. A label made here is used only when the superclass gave none.
	 */
	@Override
	public Label2 getPendingOrder() {
		Label2 pendingLabel = super.getPendingOrder();

		if (getStatus() != OrderState2.NEW)
			return pendingLabel;

		CVSOrder entry = findOrder(getAccount(), this.orderId);
		// With no entry order found, null is returned even if the superclass produced a label.
		if (entry == null)
			return null;
		if (OrderStatusHelper.isCanceledNotReplaced(entry)) {
			setStatus(OrderState2.DELETED, "validate - cxl");
			if (pendingLabel == null) {
				pendingLabel = new Label2("Entry Order was canceled");
			}
		}else
		if (OrderStatusHelper.isExpired(entry)) {
			setStatus(OrderState2.DELETED, "validate - expired");
			if (pendingLabel == null) {
				pendingLabel = new Label2("Entry Order is expired");
			}
		}else
		if (OrderStatusHelper.isRejected(entry)) {
			setStatus(OrderState2.DELETED, "validate - rejected");
			if (pendingLabel == null) {
				pendingLabel = new Label2("Entry Order was rejected");
			}
		}else
		if (entry.getState() == OrderStatus.FILLED) {
			setStatus(OrderState2.COMPLETE_FILLED, "validate");
			if (pendingLabel == null) {
				pendingLabel = new Label2("Entry Order was filled");
			}
		}
		return pendingLabel;
	}

	/**
	 * After the account loads, a cancel/replace that is still in progress is followed to its top
	 * replacing order, so the tracked id points at the live order.
	 */
	@Override
	public void onReady() {
		try {
			MessageView account = getAccount();
			if (account == null)
				return;
			CVSOrder eo = findOrder(account, orderId);
			if (eo == null)
				return;
			if (!OrderStatusHelper.isCanceledReplacing(eo))
				return;
			//the replacement order 
			CVSOrder repl = OrderResolver
				.fetchTopReplacingOrder(
				getOrderBook(),
				account,
				orderId);
			if (repl != null)
				this.orderId = repl.getThisOrderId();

		}catch(Throwable e) {
			ErrorReporter.report(e, this.getClass(), this + " - run after the account loaded");
		}
	}
	/**
	 * Either sends the entry now or reattaches order types to the existing one. The model is then
	 * marked stale.
	 */
	@Override
	public void register(CacheServices queue, String port) {

		super.register(queue, port);

		if (this.orderId == null)
			placeEntryOrder();
		else 
			applyOrderTypes(findOrder(
			getAccount(), 
			this.orderId));

		refreshPending = true;
	}

	/**
	 * Cancels the entry only when this contingency is not replicated.
	 */
	@Override
	public void unregister(CacheServices queue, String port) {

		if (!isReplicated()) {
			CVSOrder entry = findOrder(
			getAccount(), 
			this.orderId);
			clearOrderTypes(entry);
			cancelOrder(entry, "unregister");
		}
		super.unregister(queue, port);
	}

	/**
	 * Builds a day market order with no price, using the BUY_SELL and QUANTITY attributes on the
	 * contingency's contract.
	 */
	private MultiLegOrder createMarketOrder() {
		return OrderEntryFactory.buildDayOrder(
			null,
			(Side) getAttribute(OrderParameter.BUY_SELL),
			((Integer) getAttribute(OrderParameter.QUANTITY)).intValue(),
			getOrder(),
			Double.NaN,
			OrderType.MKT,
			Double.NaN);
	}

	/**
	 * Synchronized so that market data and edits cannot both place an entry. It does nothing if
	 * the contingency is unregistered, already has an id, or has entry disabled.
	 */
	private synchronized void placeEntryOrder() {

		if (!isRegistered())
			return;

		try {
			if (orderId != null) {
				return;
			}

			if (!isEntryEnabled()) {
				return;
			}

			addContingencyId(orderId);

			MultiLegOrder order = createMarketOrder();
			orderId = placeOrder(
				findPosition(getAccount()),
				order,
				"assureQuantityAndPrice")
				.getOrderIdStr();
			// Persists the contingency so the new entry id survives a reload.
			save();
		}catch(ContingencyException e) {
			onError(e);
		}catch(Throwable e) {
			ErrorReporter.report(e, this.getClass());
		}
	}

	/**
	 * Requires PRICE to be a Double. NaN means no price, and buildOrderDescription then leaves the
	 * price out.
	 */
	@Override
	public double getAveragePrice() {
		return ((Double) getAttribute(OrderParameter.PRICE)).doubleValue();
	}

	/**
	 * Set by register, applyUpdate and edits to force getLinkedOrders to rebuild the model.
	 */
	private boolean refreshPending;
	@Override
	public ObjectListView getLinkedOrders() {
		synchronized(this.lock) {
			// Once the entry is placed, or the contingency is no longer NEW, there is nothing
			// unplaced to show.
			if (orderId != null)
				return null;
			if (getStatus() != OrderState2.NEW)
				return null;

			// Returns the cached model unless it has been marked stale.
			if ((pendingEntries.size() > 0)
				&&
				(!refreshPending))
			{
				return pendingEntries.getView();
			}

			refreshPending = false;

			pendingEntries.clear();

			CVSOrder order = null;
			MultiLegOrder leg = createMarketOrder();
			if (leg != null) {
				// The same `entryRequest` object is reused across rebuilds, so identity checks in
				// orderRelation and applyUpdate keep matching it.
				order = entryRequest;
				entryRequest.setAccount(getAccount());
				// Keeps the first build time across rebuilds. Otherwise uses the creation date,
				// then a new timestamp for the leg security.
				Timestamp2 whenBuilt = entryRequest.getSourceTime();
				if (whenBuilt == null) {
					whenBuilt = getCreationDate();
					if (whenBuilt == null)
						whenBuilt = new Timestamp2(leg.getCurrentLegSecurity());
				}
				entryRequest.copyFromLeg(leg);
				entryRequest.setSourceTime(whenBuilt);
				entryRequest.setTargetTime(whenBuilt);
				entryRequest.setExchange(getOrderType2());				
				// Passes the same object as both target and source, which fills in price, tag,
				// exchange and routing from the current attributes.
				initOrder(entryRequest, entryRequest);
			
				pendingEntries.add(order);
			}

			return pendingEntries.getView();
		}
	}

	/**
	 * Writes the exchange, the average price, a description tag and the routing onto
	 * `entryRequest`.
	 */
	@Override
	public void initOrder(CVSOrder targetOrder, CVSOrder sourceOrder) {
		super.initOrder(targetOrder, sourceOrder);
		entryRequest.setExchange(getOrderType2());
		entryRequest.setPrice(getAveragePrice());
		entryRequest.setOrderTag(buildOrderDescription());
		entryRequest.setRoutingTertiary(getOrderInfo().getOrderType());
	}

	abstract public OrderType getOrderType2();
	abstract public boolean isEntryEnabled();

	/**
	 * Produces the type description, followed by " @" and the formatted price when PRICE is not
	 * NaN.
	 */
	private String buildOrderDescription() {
		StringBuffer descr = new StringBuffer();
		descr.append(getOrderInfo().getOrderType().getDescription());
		if (!Double.isNaN(getAveragePrice())) {
			String prStr = PriceCodec
				.formatValue(getOrder().getPriceSymbol(), getAveragePrice());
			descr.append(" @");
			descr.append(prStr);
		}
		return descr.toString();
	}

	/**
	 * A cancel/replace on the modeled unplaced entry is turned into new PRICE and QUANTITY
	 * attributes.
	 */
	@Override
	public void applyUpdate(CVSOrder order, MultiLegOrder leg, OrderEvent event) {
		//modify the contingency only if its the entry order.
		ObjectListView pendingOrders = getLinkedOrders();
		CVSOrder entry = null;
		if (pendingOrders != null) {
			entry = (CVSOrder) pendingOrders.first();
		}

		// Only the first linked order, the modeled entry, is handled here, and only while
		// getLinkedOrders returns a list.
		if (order == entry) {

			// Limit routing takes the leg price. Any other routing takes the last price, or a
			// fetched market price when the last price is NaN.
			if (OrderEntryUtilities.isLimitType(leg.getRouting()))
				setAttribute(
				OrderParameter.PRICE,
				Double.valueOf(leg.getPrice()), 
				true);
			else {
				double lp = getLastPrice();
				if (Double.isNaN(lp))
					lp = fetchMarketPrice();
				setAttribute(
					OrderParameter.PRICE,
					Double.valueOf(lp),
					true);
			}

			// The change in size is added to QUANTITY. For example, a remaining 10, a leg of 15
			// and a quantity of 10 give 15.
			int deltaQty = leg.getCurrentLegQuantity() - order.getRemainingQty();

			int newQty = ((Integer) getAttribute(OrderParameter.QUANTITY)).intValue() + deltaQty;

			setAttribute(
				OrderParameter.QUANTITY,
				Integer.valueOf(newQty),
				true);
			refreshPending = true;

			ContingencyLog.logParamsChanged(this, "changed by cxl/r: " + event.getReason());
		}
	}

	/**
	 * Records the id through addContingencyId before tracking it.
	 */
	public void setOrderId(String id) {
		addContingencyId(id);
		this.orderId = id;
	}

	public String getOrderId() {
		return orderId;
	}

	/**
	 * Copies side, quantity and price from the edited order. When registered, it marks the model
	 * stale, tries to place the entry and notifies listeners.
	 */
	@Override
	protected void applyEditFields(AbstractOrder realOrder) {
		super.applyEditFields(realOrder);

		setAttribute(OrderParameter.BUY_SELL, realOrder.getField(OrderParameter.BUY_SELL));
		setAttribute(OrderParameter.QUANTITY, realOrder.getField(OrderParameter.QUANTITY));
		setAttribute(OrderParameter.PRICE, realOrder.getField(OrderParameter.PRICE));

		if (isRegistered()) {
			refreshPending = true;
			placeEntryOrder();

			notifyOrderChange();
		}
	}
}
