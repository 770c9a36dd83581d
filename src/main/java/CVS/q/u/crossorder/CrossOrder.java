/*
 * Runs a two-step cross of a multi-leg order through the order entry session. start places the
 * first order. Once it is accepted, a NextPhaseTask waits timeoutSeconds and then places an
 * opposite-side order for the unfilled remainder at the first order's price. The phase observers
 * report rejection, acceptance, fills and pending timeouts into the synchronized callbacks here.
 * Those callbacks move CrossState along and end the cross by passing a CrossEvent to every
 * listener. Listeners receive onCountdown, onOrderPlaced, onCrossStarted, onCrossUpdated and
 * finally onStatusChanged.
 */
package CVS.q.u.crossorder;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.accounts.combo.PreviewMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.Side;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderPlacedInfo;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.action.Action2;

public class CrossOrder extends LifecycleObject
{
	///////////////////////////////////////////////////////////////////////

	private String name;
	private AccountDescription account;
	private MultiLegOrder order;
	private MultiLegOrder secondOrder;

	/**
	 * Delay in seconds between the first order's acceptance and placing the second order; the
	 * constructor fixes it at 10.
	 */
	private int timeoutSeconds;

	private CrossState state;

	private FirstPhaseObserver firstObserver;
	private SecondPhaseObserver secondObserver;
	/**
	 * Pending timer that triggers performNextPhase; null when none is scheduled.
	 */
	private NextPhaseTask nextPhaseTask;

	/**
	 * Holds CrossOrderListener entries, cast on each use and walked by index in every
	 * notification.
	 */
	private ObjectList listeners;


	///////////////////////////////////////////////////////////////////////

	public CrossOrder(String name, AccountDescription account, MultiLegOrder order)
	{
		this.name = name;
		CrossLog.log(getName() + " - create for: " + order);
		this.account = account;
		this.order = new MultiLegOrder(order);
		this.timeoutSeconds = 10;
		this.listeners = new ObjectList(1);
	}

	@Override
	public void release()
	{
		if (isReleased2())
			return;

		listeners.release();

		super.release();
	}


	///////////////////////////////////////////////////////////////////////

	public String getName()
	{
		return this.name;
	}

	public void start()
	{
		// Listeners get the countdown first, which is when CrossListener creates its panel; the
		// onOrderPlaced calls that follow depend on that panel.
		for (int i=0; i<listeners.size(); i++)
		{
			CrossOrderListener listener = (CrossOrderListener)listeners.get(i);
			listener.onCountdown(this.timeoutSeconds);
		}

		this.state = CrossState.PLACING_ORDER_1;

		CrossLog.log(getName() + " - prepare to place: " + order);

		// notify listeners that the order is prepared for placement
		for (int i=0; i<listeners.size(); i++)
		{
			CrossOrderListener listener = (CrossOrderListener)listeners.get(i);
			listener.onOrderPlaced(this.order);
		}

		placeFirstOrder(this.order);
	}

	private void placeFirstOrder(MultiLegOrder order)
	{
		CrossLog.log(getName() + " - place first order [" + account + "]: " + order);

		OrderEntryAPI api = OrderEntryAPI.getInstance();
		try
		{
			// A null account gives a null descriptor in the event instead of failing.
			MessageView accountDescriptor = account != null ? account.getDescriptor() : null;
			Action2 action = OrderActionFactory.createAction(
					PreviewMode.NO_PREVIEW,
					this.account,
					order,
					null,
					new OrderEvent(accountDescriptor, "CROSS -> contract: " + OrderEntryUtilities.getPreferredContract(order.getCurrentLegSecurity()), "user action", "Ticket Entry"));

			// The placement outcome comes back through FirstOrderPlacementCallback, which is built
			// with this cross.
			api.getSession().submit(action, new FirstOrderPlacementCallback(this));
		}
		catch (Exception e)
		{
			ErrorReporter.report(e, getClass(), "place the first order in cross " + getName());
			// A failure while building or submitting ends the cross at once as cancelled.
			firstPlacementFailed();
		}
	}

	private void placeSecondOrder(MultiLegOrder order)
	{
		CrossLog.log(getName() + " - place second order: " + order);

		OrderEntryAPI api = OrderEntryAPI.getInstance();
		try
		{
			MessageView accountDescriptor = account != null ? account.getDescriptor() : null;
			Action2 action = OrderActionFactory.createAction(
					this.account,
					order,
					new OrderEvent(accountDescriptor, "CROSS -> contract: " + OrderEntryUtilities.getPreferredContract(order.getCurrentLegSecurity()), "second order", this));

			api.getSession().submit(action, new SecondOrderPlacementCallback(this));
		}
		catch (Exception e)
		{
			ErrorReporter.report(e, getClass(), "place the second order in cross " + getName());
			secondPlacementFailed();
		}
	}

	private void notifyEnded(CrossEvent state)
	{
		CrossLog.log(getName() + " - cross ended");
		// Only the first observer is stopped here; the phase-two paths that end the cross stop the
		// second observer themselves beforehand.
		stopFirstObserver();

		for (int i=0; i<listeners.size(); i++)
		{
			CrossOrderListener listener = (CrossOrderListener)listeners.get(i);
			listener.onStatusChanged(state);
		}
	}

	private void startFirstObserver(CVSOrder order)
	{
		CrossLog.log(getName() + " - register first order observer");
		this.firstObserver = new FirstPhaseObserver(this, order);
	}

	private void stopFirstObserver()
	{
		if (this.firstObserver != null)
		{
			CrossLog.log(getName() + " - unregister first order observer");
			this.firstObserver.release();
			this.firstObserver = null;
		}
	}

	private void startSecondObserver(CVSOrder order)
	{
		CrossLog.log(getName() + " - register second order observer");
		this.secondObserver = new SecondPhaseObserver(this, order);
	}

	private void stopSecondObserver()
	{
		if (this.secondObserver != null)
		{
			CrossLog.log(getName() + " - unregister second order observer");
			this.secondObserver.release();
			this.secondObserver = null;
		}
	}

	private void scheduleNextPhase()
	{
		CrossLog.log(getName() + " - schedule next phase task");
		this.nextPhaseTask = new NextPhaseTask(this);
		// Seconds are turned into milliseconds, so the default of 10 schedules the task after
		// 10000 ms.
		TimerRegistry.getInstance().getGroup("OE").schedule(this.nextPhaseTask, this.timeoutSeconds * 1000);
	}

	private void cancelNextPhase()
	{
		CrossLog.log(getName() + " - cancel next phase task");
		if (this.nextPhaseTask != null)
		{
			this.nextPhaseTask.cancelSafely();
			this.nextPhaseTask = null;
		}
	}

	/**
	 * The state callbacks are synchronized on this object because they arrive from placement
	 * callbacks, order events and timer tasks.
	 */
	final synchronized void firstPlacementFailed() {
		this.state = CrossState.CANCELLED;
		CrossLog.log(getName() + " - place first order failed");
		notifyEnded(CrossEvent.FIRST_ORDER_PLACEMENT_FAILED);
	}

	final synchronized void secondPlacementFailed() {
		this.state = CrossState.CANCELLED;
		CrossLog.log(getName() + " - place second order failed");
		notifyEnded(CrossEvent.SECOND_ORDER_PLACEMENT_FAILED);
	}

	final synchronized void firstPlaced(OrderPlacedInfo info)
	{
		CrossLog.log(getName() + " - place first order succeeded");
		// Observation starts only once placement is confirmed, using the order carried in the
		// placement info.
		startFirstObserver(info.getOrder());
	}

	final synchronized void secondPlaced(OrderPlacedInfo info)
	{
		CrossLog.log(getName() + " - place second order succeeded");
		startSecondObserver(info.getOrder());
	}

	/**
	 * Acceptance of the first order starts the waiting phase: listeners see the live order, then
	 * the next phase is scheduled.
	 */
	final synchronized void firstAccepted(CVSOrder order)
	{
		CrossLog.log(getName() + " - first order accepted: " + OrderStatusHelper.describeOrder(order));

		for (int i=0; i<listeners.size(); i++)
		{
			CrossOrderListener listener = (CrossOrderListener)listeners.get(i);
			listener.onCrossStarted(order);
		}

		this.state = CrossState.WAITING;
		scheduleNextPhase();
	}

	final synchronized void secondAccepted(CVSOrder order)
	{
		CrossLog.log(getName() + " - second order accepted");

		// State is set before listeners run, so getState already reads COMPLETED inside their
		// onCrossStarted.
		this.state = CrossState.COMPLETED;

		for (int i=0; i<listeners.size(); i++)
		{
			CrossOrderListener listener = (CrossOrderListener)listeners.get(i);
			listener.onCrossStarted(order);
		}

		stopSecondObserver();
		notifyEnded(CrossEvent.SECOND_ORDER_ACCEPTED);
	}

	final synchronized void firstRejected(CVSOrder order)
	{
		this.state = CrossState.CANCELLED;
		CrossLog.log(getName() + " - first order rejected");

		stopFirstObserver();
		notifyEnded(CrossEvent.FIRST_ORDER_REJECTED);
	}

	final synchronized void secondRejected(CVSOrder order)
	{
		this.state = CrossState.CANCELLED;
		CrossLog.log(getName() + " - second order rejected");

		stopSecondObserver();
		notifyEnded(CrossEvent.SECOND_ORDER_REJECTED);
	}

	/**
	 * A cancel is submitted for the live order without a callback. A failure there is only
	 * reported, and the cross ends as cancelled either way.
	 */
	final synchronized void firstTimedOut(CVSOrder order)
	{
		CrossLog.log(getName() + " - first order pending timeouted");
		stopFirstObserver();

		CrossLog.log(getName() + " - cancel first order");

		try
		{
			OrderEntryAPI api = OrderEntryAPI.getInstance();

			Action2 action = OrderActionFactory.createAction2(order, false,
					new OrderEvent(order.getAccount(), "CROSS -> contract: " + OrderEntryUtilities.getPreferredContract(this.order.getCurrentLegSecurity()), "user action", "Ticket Entry"));

			api.getSession().submit(action, null);
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "cancel the first order in cross " + getName());
		}

		this.state = CrossState.CANCELLED;
		notifyEnded(CrossEvent.FIRST_ORDER_PENDING_TIMEOUT);
	}

	final synchronized void secondTimedOut(CVSOrder order)
	{
		CrossLog.log(getName() + " - second order pending timeouted");
		stopSecondObserver();

		CrossLog.log(getName() + " - cancel second order");

		try
		{
			OrderEntryAPI api = OrderEntryAPI.getInstance();

			// The description reads secondOrder, which performNextPhase sets before any second
			// observer exists.
			Action2 action = OrderActionFactory.createAction2(order, false,
					new OrderEvent(order.getAccount(), "CROSS -> contract: " + OrderEntryUtilities.getPreferredContract(secondOrder.getCurrentLegSecurity()), "user action", "Ticket Entry"));

			api.getSession().submit(action, null);
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "cancel the second order in cross " + getName());
		}

		this.state = CrossState.CANCELLED;
		notifyEnded(CrossEvent.SECOND_ORDER_PENDING_TIMEOUT);
	}

	final synchronized void firstUpdated(CVSOrder order)
	{
		CrossLog.log(getName() + " - first order updated: " + OrderStatusHelper.describeOrder(order));
		// Updates with nothing filled are ignored; for example, a 0-of-10 update never reaches
		// listeners.
		if (order.getFilledQty() == 0)
			return;

		for (int i=0; i<this.listeners.size(); i++)
		{
			CrossOrderListener listener = (CrossOrderListener)this.listeners.get(i);
			listener.onCrossUpdated(order);
		}

		// Only a complete fill is handled further: 10 of 10 goes on, while 6 of 10 just notifies
		// listeners.
		if (order.getFilledQty() == order.getTotalQty())
		{
			CrossLog.log(getName() + " - first order totally filled");
			stopFirstObserver();

			// Outside WAITING, a full fill stops the observer without changing state or ending the
			// cross; performNextPhase returns early once firstObserver is null.
			if (this.state == CrossState.WAITING)
			{
                cancelNextPhase();
                this.state = CrossState.COMPLETED;
                notifyEnded(CrossEvent.FIRST_ORDER_FILLED);
			}
		}
	}

	final synchronized void performNextPhase()
	{
		CrossLog.log(getName() + " - performe next phase task");

		// A null observer means phase one has already finished by fill, rejection or timeout, so
		// no second order is placed.
		if (this.firstObserver == null)
			return;

		this.state = CrossState.PLACING_ORDER_2;

		CVSOrder order = this.firstObserver.getOrder();
		// The second order takes the side opposite the first. For example, a BUY of 10 with 3
		// filled at 25.5 yields a SELL of 7 at 25.5.
		Side side = (order.getBuySell() == Side.BUY) ? Side.SELL : Side.BUY;
		int qty = order.getTotalQty() - order.getFilledQty();
		double price = order.getPrice();

		// Built from the original cross order; only the current leg's side and quantity and the
		// price are changed.
		this.secondOrder = new MultiLegOrder(this.order);
		this.secondOrder.setCurrentLegInstrument(side);
		this.secondOrder.setCurrentLegQuantity(qty);
		this.secondOrder.setPrice(price);

		// Drops the reference to the task that has just fired.
		cancelNextPhase();

		CrossLog.log(getName() + " - prepare to place: " + this.secondOrder);

		// notify listeners that the order is prepared for placement
		for (int i=0; i<listeners.size(); i++)
		{
			CrossOrderListener listener2 = (CrossOrderListener)listeners.get(i);
			listener2.onOrderPlaced(this.secondOrder);
		}

		placeSecondOrder(this.secondOrder);
	}

	public void addListener(CrossOrderListener l)
	{
		this.listeners.add(l);
	}

	public void removeListener(CrossOrderListener l)
	{
		this.listeners.remove(l);
	}

	/**
	 * Read by listeners without locking; it is null until start runs.
	 */
	public CrossState getState()
	{
		return this.state;
	}
}
