/*
 * Keeps one stop exit order in exit slot 0 in step with market quotes, entry fills and parameter
 * edits, ratcheting its price as the market moves when the "trailing" option is on. A subclass
 * fills the options table through buildOptions, which initialize calls. Quotes, registration,
 * attribute changes and edits all lead to onPositionChanged. That method has computeStopPrice and
 * createExitOrder build the desired exit, then places it or replaces the live one through the
 * ContingencyOrderPlacer. Placement callbacks record the resulting order ids in slot 0. The placer
 * is started in register and stopped in unregister.
 */
package CVS.contingency;

import CVS.contingency2.ContingencyOrderPlacer;
import CVS.contingency2.InsertMode;
import CVS.contract.Contract;
import CVS.collections.ObjectListView;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.order.Side;
import CVS.order.OrderType;
import CVS.order.algo.AbstractOrder;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderFactory;
import CVS.orderentry2.CacheServices;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.order.OrderStatus;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderOrigin;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ErrorReporter;
import app.order.text.OrderStatusHelper;

import java.util.Hashtable;

/**
 * Abstract: a subclass supplies buildOptions, which decides which option flags (trailing,
 * placeStopAtTheBegining) are on.
 */
abstract class TrailingStopContingency2 extends ContingencyOrder
{
	/**
	 * Maps option names to Boolean flags; it stays null until initialize runs.
	 */
	private Hashtable        options;
	private ContingencyOrderPlacer exitManager;
	/**
	 * Set when an attribute changes without notification, so the next computeStopPrice may move
	 * the stop backwards once; that call clears it again.
	 */
	private boolean          priceOverridden = false;
	/**
	 * Once true, computeStopPrice never resets it; only setChaseTriggered can clear it.
	 */
	private boolean chaseTriggered;

	public TrailingStopContingency2(final CVS.contingency.OrderType ordertype)
	{
		super(ordertype);
		// Each constructor binds a new placer to this contingency.
		exitManager = new ContingencyOrderPlacer(this);
	}

	public TrailingStopContingency2(final CVS.contingency.OrderType ordertype, final CVSOrder cvsorder)
	{
		super(ordertype, cvsorder);
		exitManager = new ContingencyOrderPlacer(this);
	}

	public TrailingStopContingency2(final CVS.contingency.OrderType ordertype, final OrderEntry orderentry)
	{
		super(ordertype, orderentry);
		exitManager = new ContingencyOrderPlacer(this);
	}

	public TrailingStopContingency2(final CVS.contingency.OrderType ordertype, final ObjectListView objectlistview)
	{
		super(ordertype, objectlistview);
		exitManager = new ContingencyOrderPlacer(this);
	}

	public TrailingStopContingency2(final CVS.contingency.OrderType ordertype, final SimpleContingency simplecontingency)
	{
		super(ordertype, simplecontingency);
		exitManager = new ContingencyOrderPlacer(this);
	}

	@Override
	public void release()
	{
		// A repeated release returns here, so the placer is not released twice.
		if(isReleased2())
			return;
		exitManager.release();
		options.clear();
		super.release();
	}

	@Override
	protected void initialize()
	{
		super.initialize();
		options = buildOptions();
	}

	protected abstract Hashtable buildOptions();

	private boolean isOptionSet(final String option)
	{
		final Boolean b = (Boolean)options.get(option);
		// A missing option reads as false.
		return b != null ? b.booleanValue() : false;
	}

	boolean getEntryQuantityRaw()
	{
		// Reports the trailing option.
		return isOptionSet("trailing");
	}

	@Override
	public boolean matches(final ExecutionEvent event)
	{
		if(super.matches(event))
			return true;
		// Price changes matter to this class only when the stop trails.
		if((event == ExecutionEvent.PRICE_CHANGED) && isOptionSet("trailing"))
			return true;
		return false;
	}

	@Override
	protected void onMarketData(final QuoteSnapshot quoteupdate)
	{
		if(!isReadyToSend())
			return;
		final Contract future = getOrder();
		if(future == null || quoteupdate.source == null)
			return;
		// Only quotes for the exit order's own contract trigger a recompute; the superclass still
		// receives each quote that passes the checks above.
		if(isOptionSet("trailing") && future.equals(quoteupdate.source))
			onPositionChanged();
		super.onMarketData(quoteupdate);
	}

	@Override
	protected boolean allowsOrderUpdate()
	{
		// Before any exit order exists, updates are allowed only when the stop is to be placed up
		// front.
		if(!hasExitOrder())
			return isOptionSet("placeStopAtTheBegining");
		return true;
	}

	@Override
	public void register(final CacheServices orderentrycache, final String account)
	{
		// The placer is started first, because the onPositionChanged call below may already place
		// an order through it.
		exitManager.start();
		super.register(orderentrycache, account);
		if(allowsOrderUpdate())
			onPositionChanged();
	}

	@Override
	public void unregister(final CacheServices orderentrycache, final String account)
	{
		final ExitOrders exit = getExit(0);
		// An exit that is not yet submitted is cancelled before deregistering; the placer is
		// stopped only after super.unregister.
		if(exit != null && !exit.isSubmitted())
			cancelOrder(findOrder(getAccount(), exit.getCurrentExitId()), "unregister");
		super.unregister(orderentrycache, account);
		exitManager.stop();
	}

	@Override
	public MultiLegOrder createExitOrder(final PositionState state, final int behavior)
	{
		Side side = null;
		try
		{
			// A failure to compute the side is printed and leaves side null, which ends the method
			// with no order.
			side = computeBuySell();
		}
		catch(final Throwable t)
		{
			t.printStackTrace();
		}

		if(side == null)
			return null;
		final int side_quantity = side == Side.BUY ? -1 : 1;
		final int qty = computeExitAvailable(state, behavior);
		// A zero exit quantity means there is nothing to protect, so no order is built.
		if(qty == 0)
			return null;

		final double stopPrice = computeStopPrice();
		// computeStopPrice returns NaN on any failure; such a price is logged and rejected here.
		if(Double.isNaN(stopPrice))
		{
			System.err.println("OE:Contingency:" + this.getOrderInfo().getContract().getDisplayName() + "createExitOrder->computeStopPrice = NaN");
			return null;
		}

		OrderType childOrderType = (OrderType)getAttribute(OrderParameter.ORDER_TYPE);
		if(childOrderType == null)
			childOrderType = OrderType.STOP;

		double chaseLimitPrice = Double.NaN;
		try
		{
			// Only stop-with-limit orders get a limit price. An explicit STWL_PRICE wins. When it
			// is NaN, the limit is offset from the stop by STOP_OFFSET ticks: above for a buy,
			// below for a sell. Example: buy, stop 100.00, offset 3, tick 0.25 gives 100.75; a
			// sell gives 99.25.
			if(childOrderType == OrderType.STWL)
			{
				chaseLimitPrice = ((Double)getAttribute(OrderParameter.STWL_PRICE)).doubleValue();

				if(Double.isNaN(chaseLimitPrice))
				{
					final int stopOffsetTicks = ((Integer)getAttribute(OrderParameter.STOP_OFFSET)).intValue();
					final double stopOffsetPrice = stopOffsetTicks * getOrder().getTickSize();

					final int plusOrMinus = side == Side.BUY ? 1 : -1;
					chaseLimitPrice = stopPrice + (plusOrMinus * stopOffsetPrice);
				}
			}
		}
		catch(final Throwable t)
		{
			// On error the limit price stays NaN and the order is still built.
			ErrorReporter.report(t, getClass(), "compute limit price");
		}

		final MultiLegOrder exitOrder = OrderEntryFactory.buildDayOrder(null, side, qty, getOrder(), stopPrice, childOrderType, chaseLimitPrice);

		return exitOrder;
	}

	@Override
	protected synchronized void onPositionChanged()
	{
		if(!isRegistered())
			return;

		// No stored exit id in slot 0 means a fresh placement rather than a replace.
		boolean isNew = getExitOrderIdAt(0) == null;

		CVSOrder curExitOrder = getExitOrder(0);

		// still pending.
		if(curExitOrder != null && OrderStatusHelper.isPending(curExitOrder))
			return;

		// When nothing is left to exit, the old order is deleted; createExitOrder then sees the
		// same zero quantity and returns null below.
		if(computeExitAvailable(PositionState.PLACED, 0) == 0)
			deleteExitOrder(0, "qty=0");
		ThreadAffinityGuard.getInstance().awaitRelease("stop_assure");
		final MultiLegOrder exitOrder = createExitOrder(PositionState.PLACED, 0);
		if(exitOrder == null)
		{
			return;
		}

		if(curExitOrder != null)
			if(curExitOrder.getState() == OrderStatus.FILLED)
			{
				updateOverallFilled();

				if(isComplete())
				{
					setStatus(OrderState2.COMPLETE_FILLED, "exit is filled");
					return;
				}

				curExitOrder = null;
				isNew = true;
			}
			else if(curExitOrder.getState() == OrderStatus.CANCELED)
			{
				// A cancelled exit is likewise replaced by a new placement.
				curExitOrder = null;
				isNew = true;
			}

		if(curExitOrder != null)
			adjustOrderQuantity(curExitOrder, exitOrder);

		final int exitOrderQty = exitOrder.getCurrentLegQuantity();
		final double exitOrderPrice = exitOrder.getPrice();
		final double exitStopPrice = exitOrder.getStopPrice();
		// For an existing order, a replace is sent only when the quantity, limit price or routing
		// type differ. Stop types also compare the stop price. This keeps identical quotes from
		// producing cancel/replace traffic.
		if(!isNew)
		{
			// An id is stored but the order could not be found, so there is nothing to replace.
			if(curExitOrder == null)
				return;

			final double price = curExitOrder.getPrice();
			final int currentOrderQty;
			try
			{
				currentOrderQty = curExitOrder.getTotalQty();
			}
			catch(final Throwable t)
			{
				ErrorReporter.report(t, getClass());
				return;
			}
			boolean bUpdate = currentOrderQty != exitOrderQty || !isEqualPrice(price, exitOrderPrice) || curExitOrder.getExchange() != exitOrder.getRouting();
			final OrderType exchange = exitOrder.getRouting();
			// order types that carry a stop price compare it as well
			if(OrderEntryUtilities.isStopType(exchange))
				bUpdate = (bUpdate || (!isEqualPrice(curExitOrder.getStopPrice(), exitStopPrice)));
			if(!bUpdate)
				return;
		}

		exitOrder.setCurrentLegQuantity(exitOrderQty);
		// Marks the order as originating from a contingency before it goes out.
		exitOrder.setOrderStatus(OrderOrigin.CONTINGENCY);
		exitOrder.setPrice(exitOrderPrice);
		exitOrder.setStopPrice(exitStopPrice);

		// New orders are inserted; otherwise the order found by the stored slot-0 id is replaced.
		// Both paths report through callbacks bound to this contingency.
		if(isNew)
			exitManager.placeOrder("exit[0]", findPosition(this.getAccount()), exitOrder, "assureQuantityAndPrice", InsertMode.REPLACE, new ExitPlacedCallback(this));
		else
			exitManager.placeOrderWithSide("exit[0]", findPosition(this.getAccount()), findOrder(this.getAccount(), getExitOrderIdAt(0)), exitOrder, "assureQuantityAndPrice", InsertMode.REPLACE, new ExitReplacedCallback(this));
		ThreadAffinityGuard.getInstance().awaitRelease("stop_assure_place");
	}

	void onContingencyPlaced(final OrderPlacedInfo info)
	{
		try
		{
			// Records the new exit id in slot 0 and persists it, so later calls take the replace
			// path.
			setExitOrderId(0, info.getOrderIdStr());
			this.save();
		}
		catch(final Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - order placed in Trailing Stop contingency");
		}
	}

	void onOrderReplaced(final OrderReplacedInfo info)
	{
		try
		{
			// Swaps the old id for the new one in slot 0, keeping later replaces aimed at the live
			// order.
			replaceExitOrderId(0, info.getOldOrderIdStr(), info.getNewOrderIdStr());
		}
		catch(final Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - order replaced in Trailing Stop contingency");
		}
	}

	final void fireUnplacedOrdersUpdated()
	{
		try
		{
			// Deletion goes to the parent when there is one, so the whole chain is deleted rather
			// than just this leg. The status change is made between pause and unpause.
			final OrderContingency parent = getParent();
			if(parent != null)
			{
				parent.pause();
				parent.setStatus(OrderState2.DELETED, "requested by user");
				parent.unpause();
			}
			else
			{
				pause();
				setStatus(OrderState2.DELETED, "requested by user");
				unpause();
			}
		}
		catch(final Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - delete requested in Trailing Stop contingency");
		}
	}

	@Override
	public void applyUpdate(final CVSOrder order, final MultiLegOrder newstate, final OrderEvent orderevent)
	{
		final CVSOrder firstExchange = getFirstExitOrder(0);
		final CVSOrder secondExchange = getSecondExitOrder(0);
		// When the exit order itself was repriced outside this class, the difference is turned
		// into ticks and folded into OFFSET (added for a buy, subtracted for a sell), and PRICE
		// takes the new price. Example: tick 0.25 and a move from 100.00 to 100.50 give 2 ticks,
		// so a buy offset of 4 becomes 6. These calls pass notify=true, so the override below does
		// not trigger a recompute.
		if(order == firstExchange || order == secondExchange)
		{
			final double curPrice = newstate.getPrice();
			final int ticksFromPrevious = (int)Math.round((curPrice - order.getPrice()) / getOrder().getTickSize());
			if(order.getBuySell() == Side.BUY)
				setAttribute(OrderParameter.OFFSET, ((Integer)getAttribute(OrderParameter.OFFSET)).intValue() + ticksFromPrevious, true);
			else
				setAttribute(OrderParameter.OFFSET, ((Integer)getAttribute(OrderParameter.OFFSET)).intValue() - ticksFromPrevious, true);
			setAttribute(OrderParameter.PRICE, newstate.getPrice(), true);
			ContingencyLog.logParamsChanged(this, "changed by cxl/r: " + orderevent.getReason());
		}
		final String thisOrderId = getExitOrderIdAt(0);
		if(thisOrderId != null && thisOrderId.equals(order.getTag(OrderLinkType.THIS_ORDER)))
		{
			final double curPrice = newstate.getPrice();
			final int ticksFromPrevious = (int)Math.round((curPrice - order.getPrice()) / getOrder().getTickSize());
			if(order.getBuySell() == Side.BUY)
				setAttribute(OrderParameter.OFFSET, ((Integer)getAttribute(OrderParameter.OFFSET)).intValue() + ticksFromPrevious, true);
			else
				setAttribute(OrderParameter.OFFSET, ((Integer)getAttribute(OrderParameter.OFFSET)).intValue() - ticksFromPrevious, true);
			setAttribute(OrderParameter.PRICE, newstate.getPrice(), true);
			ContingencyLog.logParamsChanged(this, "changed by cxl/r: " + orderevent.getReason());
		}

		// An entry price change shifts the exit price by the same delta; the replace is sent only
		// when the quantity or the price differs.
		if(orderRelation(order) == ContingencyRole.ENTRY)
		{
			final CVSOrder exitOrder = getExitOrder(0);
			if(exitOrder != null)
			{
				final double curPrice = newstate.getPrice();
				final double delta = curPrice - order.getPrice();
				final MultiLegOrder exitOrderNew = OrderFactory.fromState(exitOrder, exitOrder.getPrice() + delta);
				try
				{
					if(exitOrder.getTotalQty() != exitOrderNew.getCurrentLegQuantity() || !isEqualPrice(exitOrder.getPrice(), exitOrderNew.getPrice()))
					{
						final OrderReplacedInfo info = cancelReplaceOrder(findPosition(getAccount()), exitOrder, exitOrderNew, "runBeforeCancelReplace");
						if(info != null)
							replaceExitOrderId(0, exitOrder.getThisOrderId(), info.getNewOrderIdStr());
					}
				}
				catch(final Throwable t)
				{
					ErrorReporter.report(t, getClass());
				}
			}
		}
	}

	private double computeStopPrice()
	{
		try
		{
			final CVSOrder exitOrder = getExitOrder(0);
			final double previousPrice = exitOrder != null ? exitOrder.getPrice() : Double.NaN;
			// Without trailing, a fixed PRICE wins. Otherwise the stop sits OFFSET ticks from the
			// reference price: below it when the reference side is BUY (side -1), above it
			// otherwise. Example: BUY reference 100.00, offset 8, tick 0.25 gives 98.00.
			if(!isOptionSet("trailing"))
			{
				final PriceLevel lp = getReferencePriceAndSign();
				final int side = lp.getInstrument() == Side.BUY ? -1 : 1;
				final double refprice = lp.getPrice();
				final double tickSize = getOrder().getTickSize();
				final int offSetInTicks = ((Integer)getAttribute(OrderParameter.OFFSET)).intValue();
				double selectedStop = ((Double)getAttribute(OrderParameter.PRICE)).doubleValue();
				if(Double.isNaN(selectedStop))
					selectedStop = refprice + side * offSetInTicks * tickSize;
				return selectedStop;
			}
			final PriceLevel lp = getReferencePriceAndSign();
			final int side = lp.getInstrument() == Side.BUY ? -1 : 1;
			final double refprice = lp.getPrice();
			final double tickSize = getOrder().getTickSize();
			final double referencePrice = getLastPrice();

			final Object chaseTriggerInParams = getAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER);
			// A missing trigger reads as -1, and any value of 0 or less counts as already
			// triggered.
			final int chaseTrigger = chaseTriggerInParams != null ? ((Integer)chaseTriggerInParams).intValue() : -1;
			if(!chaseTriggered)
				chaseTriggered = chaseTrigger <= 0;
			// With a positive trigger, the chase activates once the last price reaches
			// MKT_PRICE_TO_ACTIVATE_CHASE: at or above it for a SELL order type, at or below it
			// otherwise.
			if(!chaseTriggered)
				if(getOrderType() == Side.SELL)
					chaseTriggered = isAtOrAbove(referencePrice, ((Double)getAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE)).doubleValue());
				else
					chaseTriggered = isAtOrBelow(referencePrice, ((Double)getAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE)).doubleValue());

			double curPrice = refprice;
			boolean trailing = isOptionSet("trailing");
			// Without an entry fill there is nothing to trail, except for a contingency-scope leg
			// whose parent is already filled.
			if(getEntryFilledQuantity() == 0)
			{
				// we didn't fill the entry order. avoid trailing behavior.
				trailing = false;

				// a contingency whose parent is already filled keeps trailing
				if(getState() == OrderScope.CONTINGENCY)
				{
					final SimpleContingency parent = getOrderChain();
					if(parent != null && OrderState2.isFilled(parent.getStatus()))
						trailing = isOptionSet("trailing");
				}
			}
			if(trailing && chaseTriggered)
			{
				// The stop follows the more favourable of the reference and the last price: the
				// higher one when side is -1, the lower one otherwise.
				if(side < 0)
					curPrice = Math.max(refprice, referencePrice);
				else
					curPrice = Math.min(refprice, referencePrice);
			}
			final int offsetInTicks = ((Integer)getAttribute(OrderParameter.OFFSET)).intValue();
			double resPrice = curPrice + side * offsetInTicks * tickSize;

			// The stop only ratchets forward, unless the user just overrode a parameter.
			if(!Double.isNaN(previousPrice))
			{
				if(!priceOverridden)
					if(side < 0) // adjusting new price so it never backs away from previous
						resPrice = Math.max(resPrice, previousPrice);
					else
						resPrice = Math.min(resPrice, previousPrice);
			}
			priceOverridden = false;

			final Boolean breakevenInParams = (Boolean)getAttribute(OrderParameter.BREAKEVEN_FLAG);
			// Breakeven caps the stop at BREAKEVEN_VALUE ticks from the reference. Example: side
			// -1, reference 100.00, value 4, tick 0.25 gives a cap of 101.00, so a computed 101.50
			// becomes 101.00.
			if(isOptionSet("trailing") && breakevenInParams)
			{
				final int beValue = ((Integer)getAttribute(OrderParameter.BREAKEVEN_VALUE)).intValue();
				if(side < 0)
				{
					final double breakEvenPrice = refprice + beValue * tickSize;
					if(isAtOrAbove(resPrice, breakEvenPrice))
						resPrice = breakEvenPrice;
				}
				else
				{
					final double breakEvenPrice = refprice - beValue * tickSize;
					if(isAtOrBelow(resPrice, breakEvenPrice))
						resPrice = breakEvenPrice;
				}
			}
			final int trailingTrigger = ((Integer)getAttribute(OrderParameter.TRAILING_TRIGGER)).intValue();
			// A negative trailing trigger disables the minimum-move filter.
			if(trailingTrigger < 0)
				return resPrice;
			final int minTicks = trailingTrigger;
			if(Double.isNaN(previousPrice) || Double.isNaN(resPrice))
				return resPrice;
			// The stop moves only by at least the trigger's tick count. Example: previous 99.00,
			// new 99.50, tick 0.25 is 2 ticks; with a trigger of 3 the stop stays at 99.00.
			final int result = (int)Math.abs(Math.round((resPrice - previousPrice) / tickSize));
			return result >= minTicks ? resPrice : previousPrice;
		}
		catch(final Throwable t)
		{
			ErrorReporter.report(t, getClass());
		}
		return Double.NaN;
	}

	@Override
	public void setAttribute(final CVS.contingency.OrderType orderType, final OrderParameter field, final Object value, final boolean notify)
	{
		// The change test uses reference identity, so a new boxed object with an equal value still
		// counts as a change. Only silent changes (notify false) mark the override and recompute
		// the exit at once.
		final Object oldValue = getAttribute(orderType, field);
		super.setAttribute(orderType, field, value, notify);
		if(oldValue != getAttribute(orderType, field) && !notify)
		{
			priceOverridden = true;
			notifyOrderChange();
			onPositionChanged();
		}
	}

	@Override
	protected void applyEditFields(final AbstractOrder order)
	{
		super.applyEditFields(order);

		// Edit fields are read from the trailing-stop section or the stop-loss section, matching
		// the trailing option.
		final CVS.contingency.OrderType relatedOrder = isOptionSet("trailing") ? CVS.contingency.OrderType.TRAILING_STOP_EXIT : CVS.contingency.OrderType.STOP_LOSS_EXIT;

		setAttribute(OrderParameter.OFFSET, order.getField(relatedOrder, OrderParameter.OFFSET));
		setAttribute(OrderParameter.PRICE, order.getField(relatedOrder, OrderParameter.PRICE));
		setAttribute(OrderParameter.TRAILING_TRIGGER, order.getField(relatedOrder, OrderParameter.TRAILING_TRIGGER));
		setAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER, order.getField(relatedOrder, OrderParameter.CHASE_ACTIVATION_TRIGGER));
		setAttribute(OrderParameter.STOP_OFFSET, order.getField(relatedOrder, OrderParameter.STOP_OFFSET));
		setAttribute(OrderParameter.STWL_PRICE, order.getField(relatedOrder, OrderParameter.STWL_PRICE));
		setAttribute(OrderParameter.BREAKEVEN_FLAG, order.getField(relatedOrder, OrderParameter.BREAKEVEN_FLAG));
		setAttribute(OrderParameter.BREAKEVEN_VALUE, order.getField(relatedOrder, OrderParameter.BREAKEVEN_VALUE));
		setAttribute(OrderParameter.ORDER_TYPE, order.getField(relatedOrder, OrderParameter.ORDER_TYPE));
		setAttribute(OrderParameter.REVERSE_FLAG, order.getField(relatedOrder, OrderParameter.REVERSE_FLAG));
		setAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE, order.getField(relatedOrder, OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE));
		setAttribute(OrderParameter.BUY_SELL, order.getField(relatedOrder, OrderParameter.BUY_SELL));
		setAttribute(OrderParameter.QUANTITY, order.getField(relatedOrder, OrderParameter.QUANTITY));

		// A recompute and notification happen only while registered.
		if(isRegistered())
		{
			onPositionChanged();//Trigger update order
			notifyOrderChange();
		}
	}

	public void setChaseTriggered(final boolean b)
	{
		this.chaseTriggered = b;
	}

	public boolean isChaseTriggered()
	{
		return chaseTriggered;
	}

	@Override
	protected void onAttributesApplied()
	{
		try
		{
			final Object marketCriteriaToChaseTrailInParams = getAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER);
			if(marketCriteriaToChaseTrailInParams != null)
			{
				// The activation price is set trigger ticks from the current market price: below
				// it for a BUY order type, above it otherwise. Example: SELL, trigger 4, tick
				// 0.25, market 100.00 gives 101.00, which computeStopPrice compares at or above.
				final int plusOrMinus = getOrderType() == Side.BUY ? -1 : 1;
				final double delta = ((Integer)marketCriteriaToChaseTrailInParams).intValue() * getOrder().getTickSize() * plusOrMinus;
				final double marketPriceToActivateChase = fetchMarketPrice() + delta;

				setAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE, Double.valueOf(marketPriceToActivateChase));
			}
		}
		catch(final Throwable t)
		{
			ErrorReporter.report(t, getClass());
		}
	}

	@Override
	protected boolean isFilledOrder(final CVSOrder order)
	{
		if(super.isFilledOrder(order))
			return true;

		// Besides the superclass rule, any order routed as LIMIT is treated as filled here.
		if(order != null && order.getExchange() == OrderType.LIMIT)
			return true;

		return false;
	}
}
