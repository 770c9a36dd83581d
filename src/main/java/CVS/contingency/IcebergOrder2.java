/*
 * Works a variable iceberg: it fills a total quantity by placing one day-order slice at a time.
 * Each slice is sized from a fixed increment sequence or a random increment, at the configured
 * price. Events are matched to the working slice through currentOrderId. A full fill is recorded
 * once per order key in filledQuantities and added to totalFilled, then IcebergRefresher places
 * the next slice and getPendingOrder checks for completion. While a slice is only partly filled,
 * replacedQty holds its fill. slices and childOrders show the unplaced remainder as placeholder
 * orders. A rejection, cancellation, expiry or busted fill on the working slice ends it as
 * DELETED.
 */
package CVS.contingency;

import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.VariableIcebergOrder;
import CVS.orderentry2.CacheServices;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.order.entry3.OrderResolver;
import app.order.text.OrderStatusHelper;
import app.order.text.OrderText;
import CVS.collections.IntListView;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.EventType;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import java.util.Iterator;

public class IcebergOrder2 extends SimpleContingency {
	/**
	 * Keyed by the order key of each fully filled slice, with the fill recorded at that moment; a
	 * present key means that fill is already in totalFilled.
	 */
	private NullSafeHashtable filledQuantities;
	/**
	 * Id of the working slice order, or null before the first slice, which makes the refresher
	 * place one; IcebergRefresher reads and replaces it directly.
	 */
	volatile String currentOrderId;
	/**
	 * Sum of the fills of slices that filled completely.
	 */
	private int totalFilled;
	/**
	 * Fill of the working slice while only partly filled; reset to 0 when its full fill moves into
	 * totalFilled.
	 */
	private int replacedQty;
	/**
	 * Holds at most one Allocation: the quantity beyond the working slice, at the configured
	 * price, as built by updateSlice.
	 */
	private ObjectList slices;
	/**
	 * Unplaced placeholder orders kept one per entry of slices by getLinkedOrders.
	 */
	private ObjectList childOrders;
	private Object lock;
	/**
	 * Size of the last placed slice, set by IcebergRefresher and subtracted by updateSlice.
	 */
	int displayQty;
	/**
	 * Count of placed slices; it selects the next entry of the increment sequence.
	 */
	int sliceIndex;
	private IcebergRefresher refresher;

	public IcebergOrder2(Contract contract) {
		super(CVS.contingency.OrderType.VARIABLE_ICEBERG);
		getConfig().setContract(contract);
	}

	@Override
	public void release() {
		// An early return on an already released instance keeps the lists from being released
		// twice.
		if (isReleased2()) {
			return;
		}
		filledQuantities.clear();
		slices.release();
		childOrders.release();
	}

	@Override
	protected void initialize() {
		super.initialize();
		// Other methods use these without null checks, so initialize must run before any event is
		// handled.
		refresher = new IcebergRefresher(this);
		filledQuantities = new NullSafeHashtable();
		slices = new ObjectList();
		childOrders = new ObjectList();
		lock = new Object();
		totalFilled = 0;
		replacedQty = 0;
	}

	@Override
	public Side getOrderType() {
		// Returns the configured buy/sell side.
		return getConfig().getBuySell();
	}

	@Override
	public String getTypeName() {
		// For a sequence of 100, 200 and a total of 1000, this gives "<side> 1000 {100, 200}
		// <contract> @<price>"; random mode puts " (random increment)" in place of the braces.
		StringBuffer s = new StringBuffer();
		s.append(OrderTextFormatter.describeSide(getOrderType()));
		s.append(' ');
		s.append(getConfig().getTotalQuantity());
		if (getConfig().isRandomIncrement()) {
			s.append(" (random increment)");
		} else {
			s.append(" {");
			IntListView iv = getConfig().getIncrementSequence();
			for (int i = 0; i < iv.size(); i++) {
				if (i != 0) {
					s.append(", ");
				}
				s.append(iv.get(i));
			}
			s.append('}');
		}
		s.append(' ');
		Contract contract = getContract();
		if (contract != null) {
			s.append(contract.getName());
		}
		String priceText = formatPrice();
		s.append(" @");
		s.append(priceText);
		return s.toString();
	}

	@Override
	public int getQuantityKind() {
		return getConfig().getTotalQuantity();
	}

	@Override
	public ContingencyRole updateRelation(OrderEntry iEntry) {
		// ENTRY when the account name equals the working slice id, or when the description is a
		// key of an already filled slice; a null account name gives NONE; any other entry goes to
		// the superclass.
		String accountName = iEntry.getAccountName();
		if (accountName == null) {
			return ContingencyRole.NONE;
		} else if (currentOrderId != null && currentOrderId.equals(accountName)) {
			return ContingencyRole.ENTRY;
		} else {
			String description = iEntry.getDescription();
			Object oAmount = filledQuantities.get(description);
			if (oAmount != null) {
				return ContingencyRole.ENTRY;
			} else {
				return super.updateRelation(iEntry);
			}
		}
	}

	@Override
	public ContingencyRole orderRelation(CVSOrder iOrder) {
		// Compares the order's THIS_ORDER tag with the working slice id.
		String accountName = iOrder.getTag(OrderLinkType.THIS_ORDER);
		if (currentOrderId != null && accountName != null
				&& SwingUtils2.equalsNullSafe(currentOrderId, accountName)) {
			return ContingencyRole.ENTRY;
		}
		return super.orderRelation(iOrder);
	}

	@Override
	public ContingencyRole contingencyRelation(OrderContingency alias) {
		// Never claims a relation to another contingency.
		return ContingencyRole.NONE;
	}

	@Override
	public ObjectListView getLinkedOrders() {
		synchronized (lock) {
			// An unregistered instance returns the placeholders as they stand, without rebuilding
			// them.
			if (!isRegistered()) {
				return childOrders.getView();
			}
			if (getStatus() != OrderState2.NEW) {
				return null;
			}
			// Brings the placeholder count in line with slices. A positive difference adds new
			// unplaced orders. A negative one marks the surplus UNPLACED_DELETED and leaves it in
			// the list.
			int mDiff = slices.size() - childOrders.size();
			for (int i = 0; i < mDiff; i++) {
				CVSOrder order = this.newUnplacedOrder();
				order.setAccount(getAccount());
				childOrders.add(order);
			}
			for (int i = 0; i < -mDiff; i++) {
				CVSOrder order = (CVSOrder) childOrders.get(slices.size() + i);
				if (order == null) {
					continue;
				}
				order.setState(OrderStatus.UNPLACED_DELETED);
			}
			for (int i = 0; i < slices.size(); i++) {
				// True only for placeholders added in this call. With 1 slice and 0 placeholders,
				// mDiff is 1 and 0 >= 0 holds, so the order is built from a day order. With 1 and
				// 1, 0 >= 1 fails, so only routing, quantity and price are updated.
				boolean lastSlice = i >= slices.size() - mDiff;
				Allocation mSlice = (Allocation) slices.get(i);
				int sliceQty = mSlice.getCount();
				double slicePrice = mSlice.getAmount();
				CVSOrder mSliceOrder = (CVSOrder) childOrders.get(i);
				OrderType mRouting = getConfig().getIcebergOrderType();
				if (lastSlice) {
					MultiLegOrder auxLeg = OrderEntryFactory.buildDayOrder(
							null, getOrderType(), sliceQty, getContract(),
							slicePrice, mRouting, Double.NaN);
					if (auxLeg == null) {
						continue;
					}
					Timestamp2 t = mSliceOrder.getSourceTime();
					// Falls back from the placeholder's own source time to the creation date, then
					// to a timestamp taken from the leg; the same time is used as both source and
					// target.
					if (t == null) {
						t = getCreationDate();
						if (t == null) {
							t = new Timestamp2(auxLeg.getCurrentLegSecurity());
						}
					}
					mSliceOrder.copyFromLeg(auxLeg);
					mSliceOrder.setSourceTime(t);
					mSliceOrder.setTargetTime(t);
					initOrder(mSliceOrder, mSliceOrder);
				} else {
					mSliceOrder.setExchange(mRouting);
					mSliceOrder.setTotalQty(sliceQty);
					mSliceOrder.setPrice(slicePrice);
				}
				mSliceOrder.setState(OrderStatus.UNPLACED);
			}
		}
		return childOrders.getView();
	}

	@Override
	public boolean matches(ExecutionEvent event) {
		// Only busted fills, price changes and order updates reach this contingency.
		if (event == ExecutionEvent.BUSTED_FILL) {
			return true;
		} else if (event == ExecutionEvent.PRICE_CHANGED) {
			return true;
		} else if (event == ExecutionEvent.ORDER_UPDATE) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onOrder(final CVSOrder iOrder) {
		// With no working slice there is nothing to match.
		if (currentOrderId == null) {
			return;
		}
		// On a cancel/replace of the working slice, the old id is kept as a contingency id and the
		// replacement becomes the working slice, so the check below accepts its events.
		if (SwingUtils2.equalsNullSafe(currentOrderId, iOrder.getTag(OrderLinkType.CANCELLED_ORDER))) {
			addContingencyId(currentOrderId);
			currentOrderId = iOrder.getThisOrderId();
		}
		String accountName = iOrder.getThisOrderId();
		if (!SwingUtils2.equalsNullSafe(currentOrderId, accountName)) {
			return;
		}
		ContingencyLog.logEvent(this, iOrder.describe());
		// A rejection or a cancel without replacement of the working slice ends the contingency.
		if (iOrder.getState() == OrderStatus.REJECTED) {
			setStatus(
					OrderState2.DELETED,
					new StringBuffer().append("Order rejected #").append(
							iOrder.getThisOrderId()).append(".").append(
							describeQuantities()).toString());
			return;
		} else if (OrderStatusHelper.isCanceledNotReplaced(iOrder)) {
			setStatus(OrderState2.DELETED, "order #" + iOrder.getThisOrderId()
					+ " was canceled");
			return;
		}
		applyOrderTypes(iOrder);
		// Only filled or partly filled states change quantities.
		if (!OrderStatusHelper.isFilledOrPartiallyFilled(iOrder)) {
			return;
		}
		MessageView account = getAccount();
		int newFQty = sumFilledQuantity(account, currentOrderId);
		// The first full-fill event for a key adds the slice's fill to totalFilled, clears
		// replacedQty, places the next slice and checks completion; repeated events for the same
		// key are ignored. A partial fill only sets replacedQty, e.g. 50 of a 200 slice gives 50.
		if (OrderStatusHelper.isFilled(iOrder)) {
			String description = iOrder.getKey();
			Object oAmount = filledQuantities.get(description);
			if (oAmount == null) {
				filledQuantities.put(description, newFQty);
				totalFilled += newFQty;

				replacedQty = 0;
				refresher.refresh(true);
				getPendingOrder();
			}
		} else {
			replacedQty = newFQty;
		}
		StringBuffer auxBuff = new StringBuffer();
		auxBuff.append("orderChangedEvent ");
		auxBuff.append("fQty[Current + Replaced]=");
		auxBuff.append(newFQty);
		auxBuff.append(" ");
		auxBuff.append(iOrder);
		this.log("OE:Iceberg#" + getContingencyId(), auxBuff.toString());
	}

	@Override
	protected void onOrderUpdate(OrderEntry iEntry) {
		// An update whose account name equals the working slice id is treated as a busted fill:
		// the slice is cancelled and the contingency deleted, with an alert unless BUSTED_FILL is
		// flagged.
		if (currentOrderId != null && 
			SwingUtils2.equalsNullSafe(currentOrderId, iEntry.getAccountName())) {
			CVSOrder order = findOrder(getAccount(), currentOrderId);
			cancelOrder(order, "Busted Fill in Iceberg");
			setStatus(OrderState2.DELETED, "busted fill."+describeQuantities());
			if (!isFlagged(ExecutionEvent.BUSTED_FILL)) {
				StringBuffer s = new StringBuffer();
				s.append("The ");
				s.append(getOrderInfo().getOrderType().getDisplayName());
				s.append(" contingency\n was cancelled because of a busted fill:\n");
				s.append(OrderText.describeOrderByMode(iEntry));
				sendAlert(EventType.ERROR, "Contingency was cancelled",
						s.toString());
			}
		}
	}

	@Override
	protected void onMarketData(final QuoteSnapshot iQuote) {
		refresher.handleEvent(iQuote);
	}

	@Override
	public Label2 getPendingOrder() {
		// Returns the superclass result unless validation gives its own error.
		Label2 intermediateError = super.getPendingOrder();
		if (getStatus() != OrderState2.NEW) {
			return intermediateError;
		}
		int totalQty = getConfig().getTotalQuantity();
		// Equal to the total means done; above the total means overfilled and deleted. Both clear
		// the remainder slice.
		if (totalFilled == totalQty) {
			slices.clear();
			setStatus(OrderState2.COMPLETE_FILLED, "Completed."
					+ describeQuantities());
			return intermediateError;
		} else if (totalFilled > totalQty) {
			slices.clear();
			setStatus(OrderState2.DELETED,
					new StringBuffer().append("Validate.Total qty=").append(
							totalQty).append(".Iceberg got to=").append(
							totalFilled).append(".").append(
							describeQuantities()).toString());
			return intermediateError;
		}
		Label2 validateError = this.validateOrder();
		if (validateError != null) {
			return validateError;
		}
		return intermediateError;
	}

	/**
	 * Returns null unless the working slice is found cancelled (not replaced), expired or
	 * rejected, checked in that order; such a slice clears the remainder, deletes the contingency
	 * and gives a matching label.
	 */
	private Label2 validateOrder() {
		Label2 result = null;
		if (this.getStatus() != OrderState2.NEW) {
			return result;
		}
		String orderId = this.currentOrderId;
		if (orderId == null) {
			return result;
		}
		CVSOrder order = this.findOrder(getAccount(), orderId);
		if (order != null) {
			boolean canceled = OrderStatusHelper.isCanceledNotReplaced(order);
			boolean expired = OrderStatusHelper.isExpired(order);
			boolean rejected = OrderStatusHelper.isRejected(order);
			if (canceled || expired || rejected) {
				slices.clear();
				if (canceled) {
					setStatus(OrderState2.DELETED,
							"validate - cxl." + describeQuantities());
				} else if (expired) {
					setStatus(OrderState2.DELETED,
							"validate - expired." + describeQuantities());
				} else if (rejected) {
					setStatus(OrderState2.DELETED,
							"validate - rejected." + describeQuantities());
				}
				if (result == null) {
					if (canceled) {
						result = new Label2("Order was cancelled");
					} else if (expired) {
						result = new Label2("Order is expired");
					} else if (rejected) {
						result = new Label2("Order was rejected");
					}
				}
				return result;
			}
		}
		return result;
	}

	@Override
	public void onReady() {
		// Once the account has loaded, a working slice that is cancel-replacing is followed to its
		// top replacing order, so currentOrderId names the live order; any Throwable is reported,
		// not thrown.
		try {
			MessageView messageView = getAccount();
			if (messageView == null) {
				return;
			}
			CVSOrder topOrder = findOrder(messageView, currentOrderId);
			if (topOrder == null) {
				return;
			}
			if (OrderStatusHelper.isCanceledReplacing(topOrder)) {
				CVSOrder resultOrder = OrderResolver.fetchTopReplacingOrder(
						getOrderBook(), messageView, currentOrderId);
				if (resultOrder != null) {
					currentOrderId = resultOrder.getThisOrderId();
				}
			}
		} catch (Throwable e) {
			ErrorReporter
					.report(e, this.getClass(), this
							+ " - run after the account loaded");
		}
	}

	@Override
	public void register(CacheServices iCache, String iLabel) {
		// After registration, order types are reapplied to the working slice. An unfilled slice
		// has its partial fill restored into replacedQty. A new slice is forced only if that slice
		// is filled.
		super.register(iCache, iLabel);
		MessageView account = getAccount();
		CVSOrder order = findOrder(account,
				currentOrderId);
		applyOrderTypes(order);
		boolean filled = false;
		if (order != null) {
			filled = OrderStatusHelper.isFilled(order);
		}
		if (!filled) {
			replacedQty = sumFilledQuantity(account, currentOrderId);
		}
		refresher.refresh(filled);
	}

	@Override
	public void unregister(CacheServices iCache, String iLabel) {
		// Unless replicated, the working slice loses its order types and is cancelled before the
		// superclass unregisters.
		if (!isReplicated()) {
			CVSOrder order = findOrder(getAccount(),
					currentOrderId);
			clearOrderTypes(order);
			cancelOrder(order, "unregister iceberg");
		}
		super.unregister(iCache, iLabel);
	}

	final void updateSlice() {
		slices.clear();
		// Remaining = total − filled − working slice size; 1000 − 400 − 200 gives one allocation
		// of 400, and zero or less leaves slices empty.
		int remQty = getConfig().getTotalQuantity() - totalFilled - displayQty;
		double price = getAveragePrice();
		if (remQty > 0) {
			slices.add(new Allocation(remQty, price));
		}
	}

	final int nextSliceQty() {
		// The next increment, capped by what remains after full and partial fills: total 1000,
		// filled 900, partial 50 and increment 200 give 50; nothing left gives 0.
		int potQty = computeSliceQty();
		int remQty = getConfig().getTotalQuantity() - totalFilled - replacedQty;
		if (remQty <= 0) {
			return 0;
		}
		return Math.min(potQty, remQty);
	}

	private String formatPrice() {
		String result;
		double price = getConfig().getPrice();
		if (getContract() != null) {
			result = PriceCodec.formatValue(getContract().getPriceSymbol(),
					price);
		} else {
			// Without a contract the price shows as "NaN".
			result = String.valueOf(Double.NaN);
		}
		return result;
	}

	@Override
	public boolean accepts(String name, Object value) {
		// Non-string values are accepted. A string is refused when an ENTRY-related order has that
		// order id and an account name equal to the working slice id.
		if (!(value instanceof String)) {
			return true;
		}
		String orderId = (String) value;
		Iterator iterator = collectAllOrders().iterator();
		while (iterator.hasNext()) {
			OrderEntry iEntry = (OrderEntry) iterator.next();
			ContingencyRole role = updateRelation(iEntry);
			if (role == ContingencyRole.ENTRY) {
				if (iEntry.getOrderId().equals(orderId)
						&& 
					iEntry.getAccountName().equals(currentOrderId)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public double getAveragePrice() {
		// The configured price, used as every slice's price, not an average of fills.
		return getConfig().getPrice();
	}

	@Override
	public void applyUpdate(CVSOrder mainOrder, MultiLegOrder modifiedLeg,
			OrderEvent mEvent) {
		// Acts only when the changed order's THIS_ORDER tag equals that of the working slice; then
		// the new leg price becomes the configured price and the remainder slice is rebuilt.
		CVSOrder topOrder = findOrder(getAccount(),
				currentOrderId);
		String cid = topOrder == null ? null : topOrder
				.getTag(OrderLinkType.THIS_ORDER);
		if (cid == null) {
			return;
		}
		String oid = mainOrder.getTag(OrderLinkType.THIS_ORDER);
		if (!cid.equals(oid)) {
			return;
		}
		getConfig().setPrice(modifiedLeg.getPrice());
		this.updateSlice();
		notifyOrderChange();
		ContingencyLog.logParamsChanged(this, "changed by cxl/r: "
				+ mEvent.getReason());
	}

	final String describeQuantities() {
		// Produces e.g. "TotQty=1000, IncrementSequence=100, 200" or "TotQty=1000,
		// MaxRandomQty=300".
		VariableIcebergOrder iceberg = getConfig();
		StringBuffer text = new StringBuffer();
		text.append("TotQty=").append(iceberg.getTotalQuantity());
		if (iceberg.isRandomIncrement()) {
			text.append(", MaxRandomQty=").append(
					iceberg.getMaxRandomIncrement());
		} else {
			text.append(", IncrementSequence=");
			IntListView inc = iceberg.getIncrementSequence();
			for (int j = 0; j < inc.size(); j++) {
				int next = inc.get(j);
				if (j != 0) {
					text.append(", ");
				}
				text.append(String.valueOf(next));
			}
		}
		return text.toString();
	}

	public void setCurrentOrderId(String currentOrderId) {
		// The id is registered as a contingency id before it becomes the working slice.
		this.addContingencyId(currentOrderId);
		this.currentOrderId = currentOrderId;
	}

	public String getCurrentOrderId() {
		return currentOrderId;
	}

	@Override
	protected void applyEditFields(AbstractOrder localOrderInfo) {
		// When registered, edits rebuild the remainder slice and notify listeners, placing a new
		// slice only if none is working.
		super.applyEditFields(localOrderInfo);
		getConfig().copyFrom(localOrderInfo);
		if (isRegistered()) {
			refresher.refresh(false);
			notifyOrderChange();
		}
	}

	public int getTotalFilled() {
		return totalFilled;
	}

	public void setTotalFilled(int totalFilled) {
		this.totalFilled = totalFilled;
	}

	public void setDisplayQty(int displayQty) {
		this.displayQty = displayQty;
	}

	public int getDisplayQty() {
		return displayQty;
	}

	public void setSliceIndex(int sliceIndex) {
		this.sliceIndex = sliceIndex;
	}

	public int getSliceIndex() {
		return sliceIndex;
	}

	NullSafeHashtable getFilledQuantities() {
		return filledQuantities;
	}

	final VariableIcebergOrder getConfig() {
		// The order info must be a VariableIcebergOrder, or the cast throws.
		return (VariableIcebergOrder) getOrderInfo();
	}

	private int computeSliceQty() {
		try {
			VariableIcebergOrder config = getConfig();
			// Random mode gives 1..max: with max 5 and a random value of 0.6, round(4 × 0.6) = 2,
			// plus 1 gives 3.
			if (config.isRandomIncrement()) {
				int min = 1;
				return (int) Math.round((this.getConfig().getMaxRandomIncrement() - min) * Math.random()) + min;
			}
			// cycles through the increment sequence, one entry per placed slice
			IntListView increments = config.getIncrementSequence();
			// With sequence [100, 200, 300] and sliceIndex 4, 4 % 3 = 1 gives 200. An empty
			// sequence throws on the modulo and lands in the catch, which returns 1.
			return increments.get(sliceIndex % increments.size());
		} catch (Throwable e) {
			return 1;
		}
	}


	/** Filled quantity of the completed slices plus that of the working slice. */
	public int getFilledQuantity() {
		return totalFilled + replacedQty;
	}
}
