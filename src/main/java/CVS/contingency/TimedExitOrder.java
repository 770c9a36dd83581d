/*
 * Places an exit order for an attached order, position, position set or contingency once a set
 * time has come. register schedules a TimedExitTask that calls onPositionChanged every 200 ms.
 * getEntryQuantityRaw decides whether it is time and whether there is something to exit, and
 * deletes the contingency when the time has passed without that. The exit is a day order: its side
 * comes from computeBuySell, its quantity from computeExitAvailable, and its price is a tick
 * offset from a reference price. Inside an OCO_TIMED_BRACKET_EXIT parent, the status stays NEW
 * after placement until onOrder sees the fills match.
 */
package CVS.contingency;

import CVS.collections.ObjectListView;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.AbstractOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.CacheServices;
import CVS.quotes.ServiceLocator;
import CVS.r.order.MultiLegOrder;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils2;
import CVS.util.TaskSchedulerHolder;
import app.order.text.OrderStatusHelper;

class TimedExitOrder extends ContingencyOrder {

	/**
	 * Cancelled in release and unregister, and before register replaces it.
	 */
	private TimedExitTask activationTask; // schedule activation

	public TimedExitOrder() {
		super(CVS.contingency.OrderType.TIMED_EXIT);
		// Every other constructor chains here, then attaches its source and stores the time in
		// DATE_AND_TIME_OFFSET.
		setAttribute(OrderParameter.SPECIAL_INSTRUCTIONS, "");
	}

	public TimedExitOrder(CVSOrder o, long time) {
		this();
		attachOrder(o);
		setAttribute(OrderParameter.DATE_AND_TIME_OFFSET, Long.valueOf(time));
	}

	public TimedExitOrder(OrderEntry o, long time) {
		this();
		// Attaches the position with the entry's full order quantity.
		attachPosition(o, o.getOrderQuantity());
		setAttribute(OrderParameter.DATE_AND_TIME_OFFSET, Long.valueOf(time));
	}

	public TimedExitOrder(ObjectListView ol, long time) {
		this();
		attachPositions(ol);
		setAttribute(OrderParameter.DATE_AND_TIME_OFFSET, Long.valueOf(time));
	}

	public TimedExitOrder(SimpleContingency o, long time) {
		this();
		attachContingency(o);
		setAttribute(OrderParameter.DATE_AND_TIME_OFFSET, Long.valueOf(time));
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		if (activationTask != null) {
			activationTask.cancel();
		}
		super.release();
	}

	@Override
	protected boolean allowsOrderUpdate() {
		// Order updates are accepted only until an exit order exists.
		return !hasExitOrder();
	}

	@Override
	public void register(CacheServices s, String reason) {
		super.register(s, reason);
		// A time already past at registration deletes the contingency and schedules no task.
		if (timeUntilTrigger() < 0) {
			setStatus(OrderState2.DELETED, "contingency offline at activation time"); // too late
			return;
		}
		if (allowsOrderUpdate()) {
			// Runs one check at once rather than waiting for the first tick.
			onPositionChanged();
		}

		if (activationTask != null) {
			activationTask.cancel();
		}
		activationTask = new TimedExitTask(this);
		TaskSchedulerHolder.getInstance().getGroup("Order Entry")
				.attachRepeating(activationTask, 200L, 200L);
	}

	@Override
	public void unregister(CacheServices s, String reason) {
		if (activationTask != null) {
			activationTask.cancel();
		}
		// Inside an OCO bracket, the current exit order is cancelled when exit 0 reports
		// isSubmitted false.
		if (isOcoBracket()) {
			final ExitOrders exit = getExit(0);
			if (exit != null && !exit.isSubmitted()) {
				cancelOrder(findOrder(getAccount(), exit.getCurrentExitId()), "unregister");
			}
		}
		super.unregister(s, reason);
	}

	/**
	 * DATE_AND_TIME minus the contract's getElapsed value; DATE_AND_TIME must be set.
	 */
	private long timeUntilTrigger() {
		long localTime = getOrder().getElapsed();
		return (Long) getAttribute(OrderParameter.DATE_AND_TIME) - localTime;
	}

	@Override
	protected int computeExitAvailable(PositionState pos, int exitIndex) {
		final int placed = super.computeExitAvailable(PositionState.PLACED, exitIndex);
		if (getEntryQuantityRaw() || getExitOrderIdAt(0) != null) {
			if (pos == PositionState.PLACED) {
				return placed;
			} else if (pos == PositionState.UNPLACED_ACTIVE) {
				return 0;
			}
		}
		if (pos == PositionState.PLACED) {
			return 0;
		} else if (pos == PositionState.UNPLACED_ACTIVE) {
			return placed;
		}
		return super.computeExitAvailable(pos, exitIndex);
	}
	
	@Override
	public MultiLegOrder createExitOrder(PositionState pos, int exitIndex) {
		// Once this exit has an order id, the unplaced states build nothing.
		if (getExitOrderIdAt(exitIndex) != null) {
			if (pos == PositionState.UNPLACED_ACTIVE) {
				return null;
			}
			if (pos == PositionState.UNPLACED_INACTIVE) {
				return null;
			}
		}

		Side action = null;
		try {
			// A computeBuySell failure is printed and treated as no side, which yields null.
			action = computeBuySell();

		} catch (Throwable e1) {
			e1.printStackTrace();
		}

		if (action == null) {
			return null;
		}
		
		final OrderType outType = (OrderType) getAttribute(OrderParameter.ORDER_TYPE);
		// A limit type whose price is NaN, or a quantity below 1, yields null.
		final double tp = calcLimitPrice();
		if (OrderEntryUtilities.isLimitType(outType) && Double.isNaN(tp)) {
			return null;
		}
		final int tq = computeExitAvailable(pos, exitIndex);
		if (tq < 1) {
			return null;
		}

		double lmt =  tp;
		
		MultiLegOrder eo = OrderEntryFactory.buildDayOrder(null, action, tq, getOrder(), lmt, outType, Double.NaN);
		Object si = getAttribute(OrderParameter.SPECIAL_INSTRUCTIONS);
	    if (eo != null) {
	        if (si instanceof String) {
	            eo.setExchange((String)si);
	        }
	    }
		return eo;
	}

	/**
	 * Returns true only when it is due and no exit is placed, and the source can be exited. ORDER
	 * scope needs the entry filled or partly filled. Position scopes always pass. CONTINGENCY
	 * scope needs its chain COMPLETED or COMPLETE_FILLED.
	 */
	private boolean getEntryQuantityRaw() {
		if (getStatus() != OrderState2.NEW) {
			return false; // order is terminal
		}
		if (!isRegistered()) {
			return false;
		}
		if (!ServiceLocator.getInstance().isEnabled()) {
			return false;
		}
		long remaining = timeUntilTrigger();

		if (remaining > 0) {
			return false; // time hasn't come yet
		}

		// only once
		if (getExitOrderIdAt(0) != null) {
			return false;
		}
		final OrderScope state = getState();
		if (state == OrderScope.ORDER) {
			final CVSOrder ro = getOrderForEntry();
			if (ro != null && (ro.getState() == OrderStatus.FILLED || getEntryFilledQuantity() != 0)) {
				return true;
			}
		} else if (state == OrderScope.NET_POSITION || state == OrderScope.POSITION || state == OrderScope.POSITIONS_SET) {
			return true;
		} else if (state == OrderScope.CONTINGENCY) {
			SimpleContingency cy = getOrderChain();
			if (cy != null) {
				OrderState2 status = cy.getStatus();
				if (status == OrderState2.COMPLETED || status == OrderState2.COMPLETE_FILLED) {
					return true;
				}
			}
		}
		
		// Reached only when due with no exit placed but no source case passed; ORDER scope adds
		// the source order's id and state to the reason.
		StringBuilder sb = StringBuilderPool.borrow();
		sb.append("trigger time has passed");
		if (state == OrderScope.ORDER) {
			CVSOrder pare = getOrderForEntry();
			if (pare != null) {
				sb.append(", sourceOrder=[#" + pare.getThisOrderId() + " " + pare.getState() + "]");
			}
		} 
		setStatus(OrderState2.DELETED, sb.toString());
		StringBuilderPool.recycle(sb);
		return false;
	}

	@Override
	protected synchronized void onPositionChanged() {
		boolean proceed = getEntryQuantityRaw();
		if (!proceed)
			return;

		if (!isEnabled()) {
			setStatus(OrderState2.DELETED, "contingency offline at activation time"); // too late
			return;
		}

		try {
			// At this point computeExitAvailable gives PLACED the superclass PLACED amount.
			final MultiLegOrder eo = createExitOrder(PositionState.PLACED, 0);
			if (eo == null)
				return;

			setExitOrderId(0, placeOrder(findPosition(getAccount()), eo, "assureQuantityAndPrice").getOrderIdStr());
			save();

			// Inside a bracket, the status stays NEW so onOrder can later mark COMPLETE_FILLED.
			if (!isOcoBracket()) {
				setStatus(OrderState2.COMPLETED, "assureQuantityAndPrice");
			}
		} catch (ContingencyException e1) {
			onError(e1);
		} catch (Throwable e1) {
			ConsoleLogger.println("wrong exchange time");
		}
	}

	@Override
	public void applyUpdate(CVSOrder src, MultiLegOrder ed, OrderEvent e) {
		CVSOrder ho = getFirstExitOrder(0);
		CVSOrder lo = getSecondExitOrder(0);
		boolean found = src == ho || src == lo; // compare by pointer 
		
		if (found) {
			setAttribute(OrderParameter.ORDER_TYPE, ed.getRouting(), true);


			// ORDER_TYPE is written first, so the sign uses the edited type. Example: buy LIMIT,
			// tick 0.25, 100.00 edited to 99.50 gives offset 2 and dir 1, so OFFSET rises by 2.
			final int offset = (int) Math.round((src.getPrice() - ed.getPrice()) / getOrder().getTickSize());
			final int oldOffset = (Integer) getAttribute(OrderParameter.OFFSET);
			final OrderType oType = (OrderType) getAttribute(OrderParameter.ORDER_TYPE);
			if (oType == OrderType.LIMIT) {
				int dir = src.getBuySell() == Side.BUY ? 1 : -1; 
				setAttribute(OrderParameter.OFFSET, Integer.valueOf(oldOffset + dir * offset), true);
			} else if (oType == OrderType.STOP) {
				int dir = src.getBuySell() == Side.BUY ? -1 : 1; 
				setAttribute(OrderParameter.OFFSET, Integer.valueOf(oldOffset + dir * offset), true);
			}
			ContingencyLog.logParamsChanged(this, "changed by cxl/r: " + (e.getReason()));
		}
	}

	/**
	 * Reference price plus direction times OFFSET ticks. Any exception is reported and gives NaN.
	 * Example: sell LIMIT, reference 50.00, OFFSET 4, tick 0.01 gives 50.04; a direction of 0
	 * gives the reference price.
	 */
	private double calcLimitPrice() {
		try {
			double lastPrice = getReferencePriceAndSign().getPrice();
			final int off = (Integer) getAttribute(OrderParameter.OFFSET);
			final double tick = getOrder().getTickSize();
			final int exitIndex = findLargestExitIndex();
			final double limitPrice = lastPrice + exitIndex * off * tick;
			
			return limitPrice;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}
		return Double.NaN;
	}

	/**
	 * Direction of the offset: LIMIT gives -1 for buy and 1 for sell; STOP gives 1 for buy and -1
	 * for sell; any other type, or no side, gives 0.
	 */
	private int findLargestExitIndex() {
		Side action = null;
		try {
			action = computeBuySell();
		} catch (Throwable e1) {
			e1.printStackTrace();
		}

		if (action == null) {
			return 0;
		}
		
		final OrderType outType = (OrderType) getAttribute(OrderParameter.ORDER_TYPE);
		
		if (outType == OrderType.LIMIT) {
			return action == Side.BUY ? -1 : 1; 
		} else if (outType == OrderType.STOP) {
			return action == Side.BUY ? 1 : -1; 
		} else {
			return 0;
		}
	}

	@Override
	protected void applyEditFields(AbstractOrder o) {
		super.applyEditFields(o);
		final CVS.contingency.OrderType ot = CVS.contingency.OrderType.TIMED_EXIT;
		// Fields are read under TIMED_EXIT. When registered, the exit check runs at once.
		setAttribute(OrderParameter.DATE_AND_TIME, o.getField(ot, OrderParameter.DATE_AND_TIME));
		setAttribute(OrderParameter.ORDER_TYPE, o.getField(ot, OrderParameter.ORDER_TYPE));
		setAttribute(OrderParameter.OFFSET, o.getField(ot, OrderParameter.OFFSET));
		setAttribute(OrderParameter.SPECIAL_INSTRUCTIONS, o.getField(ot, OrderParameter.SPECIAL_INSTRUCTIONS));
		if (isRegistered()) {
			onPositionChanged();
			notifyOrderChange();

		}
	}

	@Override
	protected void onOrder(CVSOrder order) {
		// Only bracket members go on to super.onOrder and the fill check.
		if (!isOcoBracket()) {
			return;
		}

		super.onOrder(order);
		if (!isRegistered()) {
			return;
		}
		final CVSOrder oeo = findOrder(getAccount(), getExitOrderIdAt(0));

		// Checks only after the found exit order is no longer pending, and only on a non-pending
		// report for that same order.
		if (oeo != null && !OrderStatusHelper.isPending(oeo)) {
			if (order == null || OrderStatusHelper.isPending(order)) {
				return;
			}
			if (!SwingUtils2.equalsNullSafe(oeo.getThisOrderId(), order.getThisOrderId())) {
				return;
			} 

			if (getStatus() != OrderState2.NEW) {
				return;
			}

			int orderFilled = getEntryFilledQuantity();

			// The parent is cast to CompoundContingency. NEW becomes COMPLETE_FILLED when entry
			// filled equals the bracket total and is above zero.
			final CompoundContingency pare = (CompoundContingency) getParent();
			int bracketFilled = pare.getFilledQuantityTotal();

			if (orderFilled == bracketFilled  && bracketFilled > 0) {
				setStatus(OrderState2.COMPLETE_FILLED, "orderUpdateEvent");
			}
		}
	}

	private boolean isOcoBracket() {
		final OrderContingency pare = getParent();
		// True only for a parent whose order info has type OCO_TIMED_BRACKET_EXIT.
		if (pare == null || pare.getOrderInfo() == null || CVS.contingency.OrderType.OCO_TIMED_BRACKET_EXIT != pare.getOrderInfo().getOrderType()) {
			return false;
		}

		return true;
	}
}
