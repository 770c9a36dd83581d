/*
 * Maintains one offset exit order at exit slot 0, priced at a reference price plus a signed number
 * of ticks from the OFFSET attribute, while the entry has filled quantity. onPositionChanged
 * builds the exit through createExitOrder and then either places it or cancel/replaces the
 * existing one. It runs on register, market data and edits. A cancel/replace on the exit is turned
 * back into a new OFFSET, and computeExitAvailable splits size between placed and unplaced exits
 * depending on whether an offset exit can exist.
 */
package CVS.contingency;

import CVS.r.order.MultiLegOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.contract.PriceCodec;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.order.algo.AbstractOrder;
import CVS.orderentry2.CacheServices;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.util.ErrorReporter;

abstract class ContingentOffsetOrder extends ContingencyOrder {

	public ContingentOffsetOrder(CVS.contingency.OrderType type) {
		super(type);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		super.release();
	}

	@Override
	protected void initialize() {
		super.initialize();
	}

	/**
	 * Order updates are allowed only while no exit order exists.
	 */
	@Override
	protected boolean allowsOrderUpdate() {
		return !hasExitOrder();
	}

	@Override
	public void register(CacheServices queue, String port) {
		super.register(queue, port);
		if (allowsOrderUpdate())
			onPositionChanged();
	}

	/**
	 * Cancels the slot 0 exit on unregister only when it is not yet submitted.
	 */
	@Override
	public void unregister(CacheServices queue, String port) {

		ExitOrders xo = getExit(0);
		if ((xo != null)
			&&
			(!xo.isSubmitted()) //the exit order is unplaced.
			)
		{
			cancelOrder(findOrder(getAccount(), xo.getCurrentExitId()), "unregister");
		}

		super.unregister(queue, port);
	}

	/**
	 * Returns null when the side, the size or the offset price cannot be found. For PLACED the
	 * exit is sent as market with no price, and otherwise it uses getOrderType3 at the offset
	 * price.
	 */
	@Override
	public MultiLegOrder createExitOrder(
		PositionState forceState,
		int maxAvailable)
	{
		Side buySell = null;
		try {
			buySell = computeBuySell();
		}catch(Throwable e) {
			e.printStackTrace();
		}

		if (buySell == null)
			return null;

		int tradeSize = computeExitAvailable(
			forceState,
			maxAvailable);
		if (tradeSize == 0)
			return null;

		double averagePrice = computeOffsetPrice();
		if (Double.isNaN(averagePrice))
			return null;
		OrderType typeUsed = OrderType.MKT;
		if (forceState != PositionState.PLACED) {
			typeUsed = getOrderType3();
		}else {
			averagePrice = Double.NaN;
		}

		return OrderEntryFactory.buildDayOrder(
			null,
			buySell,
			tradeSize,
			getOrder(),
			averagePrice,
			typeUsed,
			Double.NaN);
	}

	/**
	 * True only when registered, the entry has a nonzero filled quantity and getEntryQuantityRaw
	 * holds.
	 */
	private boolean canPlaceOffset() {

		if (!isRegistered())
			return false;

		boolean entryIsLive = (getEntryFilledQuantity() != 0);
		if (!entryIsLive)
			return false;
		return getEntryQuantityRaw();
	}

	/**
	 * Synchronized so that concurrent market data and edits cannot place two exits.
	 */
	@Override
	protected synchronized void onPositionChanged() {

		if (!canPlaceOffset())
			return;

		CVSOrder order = getExitOrder(0);
		// An existing id in slot 0 means the exit is cancel/replaced rather than newly placed.
		boolean updateOrder = getExitOrderIdAt(0) != null;

		MultiLegOrder topOrder = createExitOrder(
			PositionState.PLACED,
			0);
		if (topOrder == null)
			return;

		try {
			if (updateOrder) {
				if (order == null)
					return;
				OrderReplacedInfo info = cancelReplaceOrder(
					findPosition(getAccount()),
					order,
					topOrder,
					"assureQuantityAndPrice");

				// The recorded slot 0 id moves to the replacement's id only if the replace
				// returned info.
				if (info != null)
					replaceExitOrderId(0, order.getThisOrderId(), info.getNewOrderIdStr());
			}else {
				setExitOrderId(0, placeOrder(
					findPosition(getAccount()),
					topOrder, 
					"assureQuantityAndPrice")
					.getOrderIdStr());
				save();
			}
		}catch(ContingencyException e) {
			onError(e);
		}
	}

	/**
	 * Adds sign × offset × tick to the reference price. For example, 100.00 with sign -1, offset 3
	 * and tick 0.25 gives 99.25. Any exception is reported and NaN is returned, which makes
	 * createExitOrder return null.
	 */
	protected double computeOffsetPrice() {
		try {
			PriceLevel refLevel = getReferencePriceAndSign();
			int sign = findLargestExitIndex();
			double price = refLevel.getPrice();
			double tick = getOrder().getTickSize();
			int offset = ((Integer) getAttribute(OrderParameter.OFFSET)).intValue();
			double offsetPrice = price;
			offsetPrice += sign * offset * tick;

			return offsetPrice;
		}catch(Throwable e) {
			ErrorReporter.report(e, this.getClass());
			return Double.NaN;
		}
	}

	abstract public int findLargestExitIndex();
	abstract public boolean getEntryQuantityRaw();
	@Override
	protected String getContingencyDescription() {
		StringBuffer descr = new StringBuffer();
		descr.append(getOrderInfo().getOrderType().getDescription());
		double offsetPrice = computeOffsetPrice();
		if (!Double.isNaN(offsetPrice)) {
			String prStr = PriceCodec
				.formatValue(getOrder().getPriceSymbol(), offsetPrice);
			descr.append(" @");
			descr.append(prStr);
		}
		return descr.toString();
	}

	/**
	 * Previous last price, used to notify listeners only when it changes, or on the first tick.
	 */
	private double lastPrice2 = Double.NaN;
	@Override
	protected void onMarketData(final QuoteSnapshot data) {
		super.onMarketData(data);

		if (getEntryQuantityRaw())
			onPositionChanged();

		if ((Double.isNaN(lastPrice2)) || (lastPrice2 != data.lastPrice))
			notifyOrderChange();

		lastPrice2 = data.lastPrice;
	}

	/**
	 * A cancel/replace on either slot 0 exit is converted into ticks and folded into OFFSET,
	 * signed by findLargestExitIndex. For example, 99.25 → 99.75 at tick 0.25 is +2 ticks, so with
	 * sign -1 an OFFSET of 3 becomes 1.
	 */
	@Override
	public void applyUpdate(CVSOrder order, MultiLegOrder leg, OrderEvent event) {

		CVSOrder mlo = null;

		mlo = getFirstExitOrder(0);
		CVSOrder mlo2 = getSecondExitOrder(0);

		if ((order == mlo) ||
			(order == mlo2)) {

			double priceDeviation = leg.getPrice() - order.getPrice();
			int priceTicks = (int) Math.round(priceDeviation / getOrder().getTickSize());

			setAttribute(
				OrderParameter.OFFSET,
				Integer.valueOf(
				((Integer) 
				getAttribute(OrderParameter.OFFSET)).intValue()
				+ 
				priceTicks * findLargestExitIndex()),
				true);

			ContingencyLog.logParamsChanged(this, "changed by cxl/r: " + event.getReason());
		}
	}

	abstract public OrderType getOrderType3();

	/**
	 * When an offset exit is live or recorded, its size goes to PLACED and none to
	 * UNPLACED_ACTIVE. Otherwise the split is reversed, and other states fall through to the
	 * superclass.
	 */
	@Override
	protected int computeExitAvailable(PositionState state, int maxAllowed) {
		int computed = super.computeExitAvailable(PositionState.PLACED, maxAllowed);

		boolean allowsOffsetExits = 
			canPlaceOffset() //live order
			||
			(getExitOrderIdAt(0) != null);

		if (allowsOffsetExits) {
			if (state == PositionState.PLACED)
				return computed;
			else
			if (state == PositionState.UNPLACED_ACTIVE)
				return 0;
		}else {
			if (state == PositionState.PLACED)
				return 0;
			else
			if (state == PositionState.UNPLACED_ACTIVE)
				return computed;
		}

		return super.computeExitAvailable(state, maxAllowed);
	}

	/**
	 * Takes the edited OFFSET. When registered, it rebuilds or replaces the exit and notifies
	 * listeners.
	 */
	@Override
	protected void applyEditFields(AbstractOrder realOrder) {
		super.applyEditFields(realOrder);

		setAttribute(
			OrderParameter.OFFSET,
			realOrder.getField(OrderParameter.OFFSET));

		if (isRegistered()) {
			onPositionChanged();
			notifyOrderChange();
		}
	}
}
