/*
 * Forwards order events to the OrderEntryNotificator and to UI listeners through the
 * AccountManagerView's event sink, and applies handled messages back to trading sessions as tags.
 * dispatchMessage remembers, for each AccountSettings, the account and system messages it has
 * already sent, so an equal message for the same settings goes out only once until removeGroup or
 * release clears that record. processPendingMessages replays a session's working orders as system
 * messages and its holdings as account messages through dispatchMessage. It does this for a single
 * account or for each member of an AccountGroup2. handleMessage routes by event type to set or
 * remove a session tag.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.connection.TradingSession;
import CVS.order.EventType;
import CVS.order.ServerEventType;
import CVS.order.event.OrderEvent;
import CVS.orderentry.OrderEntryNotificator;
import CVS.r.api.OrderService;
import CVS.r.api.SessionException;
import CVS.r.order.AccountSettings;
import CVS.r.order.ExecutionReport;
import CVS.r.order.OrderMessage;
import CVS.r.order.Security;
import CVS.util.ErrorReporter;

import java.util.Iterator;

/**
 *  Class used by the Data Sources to dispatch data to Listeners.
 */
public class MessageDispatcher extends LifecycleObject
{
	/**
	 * Maps each AccountSettings to the list of system messages already dispatched for it;
	 * accountMessageMap does the same for account messages.
	 */
	private NullSafeHashtable systemMessageMap;
	private NullSafeHashtable accountMessageMap;

	/**
	 * Supplies sessions and the event sink; it is cleared on release.
	 */
	private AccountManagerView notifier;


	/**
	 * Constructor. Creates the per-group message key maps.
	 *
	 * @param notifier the view used to look up trading sessions and dispatch messages
	 */
	public MessageDispatcher(AccountManagerView notifier)
	{
		this.notifier = notifier;

		systemMessageMap = new NullSafeHashtable();
		accountMessageMap = new NullSafeHashtable();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release()
	{
		// A repeated release returns early, so the maps and notifier are not touched a second
		// time.
		if (isReleased2())
		{
			return;
		}

		systemMessageMap.clear();
		accountMessageMap.clear();

		notifier = null;
		super.release();
	}


	/**
	 * Dispatches a message to the notificator and the account listeners.
	 *
	 * @param source	the DataSource holding this instance
	 * @param message	the event to dispatch
	 */
	public void dispatchMessage(AccountSettings source, OrderEvent message)
	{
		OrderEntryNotificator notificator = OrderEntryNotificator.getInstance();
		PositionWrapper postMsg = null;

		// An account message's payload is cast straight to PositionWrapper.
		if (message.getType() == ServerEventType.ACCOUNT_MESSAGE)
		{
			postMsg = (PositionWrapper) message.getPayload();
			if (source != null)
			{
				// With a null source there is no duplicate tracking, and the message is always
				// dispatched.
				ObjectList capacityAccounts = (ObjectList)accountMessageMap.get(source);

				if (capacityAccounts == null)
				{
					capacityAccounts = new ObjectList();
					accountMessageMap.put(source, capacityAccounts);
				}

				// Returning here, before the state is set and before anyone is notified, means no
				// listener sees a message equal to one already sent for this settings object.
				if (capacityAccounts.indexOfEqual(postMsg) >= 0)
				{
					return; // already dispatched for this group
				}

				capacityAccounts.add(postMsg);
			}

			postMsg.setState(EventType.ACCOUNT);
		}
		else if(message.getType() == ServerEventType.SYSTEM_MESSAGE)
		{
			// These checks run in order and a later match overwrites postMsg, so an OrderMessage
			// payload ends up converted through the OrderMessage call.
			if (message.getPayload() instanceof PositionWrapper)
			{ // TODO ??? why would we need this case at all??
				postMsg = (PositionWrapper) message.getPayload();
			}
			if (message.getPayload() instanceof ExecutionReport)
			{
				postMsg = toMessage((ExecutionReport)message.getPayload());
			}
			if (message.getPayload() instanceof OrderMessage)
			{
				postMsg = toMessage((OrderMessage)message.getPayload());
			}

			if (source != null)
			{
				ObjectList msgs = (ObjectList) systemMessageMap.get(source);

				if (msgs == null)
				{
					msgs = new ObjectList();
					systemMessageMap.put(source, msgs);
				}
				if (msgs.indexOfEqual(postMsg) >= 0)
				{
					return; // already dispatched for this group
				}

				msgs.add(postMsg);
			}

			postMsg.setState(EventType.SYSTEM);
		}

		// Event types other than account and system messages leave postMsg null, so nothing is
		// sent.
		if (postMsg != null)
		{
			// The source is overwritten with the dispatching settings, even for converted messages
			// that already copied the report's own source.
			postMsg.setSource(source);

			// here we notify API listener (notificator)
			notificator.postMessage(postMsg);

			// additionally we should notify ui listeners
			notifier.getEventSink().fireMessageReceived(source, postMsg);
		}
	}



	/**
	 * The message list's form of a report or message that a session sent.
	 */
	private static PositionWrapper toMessage(ExecutionReport report)
	{
		// Copies the report's fields into a new wrapper; the order is copied only when the report
		// is an OrderMessage.
		PositionWrapper msg = new PositionWrapper();
		msg.setSource(report.getSource());
		msg.setLabel(report.getLabel());
		msg.setState(report.getState());
		msg.setOwner(report.getOwner());
		msg.setMessage(report.getMessage());
		msg.setPayload(report.getPayload());
		if (report instanceof OrderMessage)
			msg.setOrder(((OrderMessage) report).getOrder());
		return msg;
	}

	/**
	 * Processes the message. Sends it through dispatcher if there's a listener.
	 *
	 * @param message	the message to process
	 */
	public void handleMessage(PositionWrapper message)
	{
		try
		{
			// Messages of any other event type are ignored.
			if (message.getEventType() == EventType.ACCOUNT)
			{
				handleAccountEvent((OrderMessage)message);
			}
			else if (message.getEventType() == EventType.SYSTEM)
			{
				handleSystemEvent((ExecutionReport)message);
			}
		}
		catch (SessionException ex)
		{
		}
		catch (Throwable th)
		{
			// A SessionException is swallowed silently above; any other failure is reported here
			// and not rethrown.
			ErrorReporter.report(th, this.getClass());
		}
	}


	private void handleSystemEvent(ExecutionReport report) throws SessionException
	{
		AccountSettings settings = report.getSource();

		if (settings == null)
		{
			return;
		}

		TradingSession session = notifier.getSession(settings);
		if(session == null)
		{
			return;
		}

		// Removes the tag named by the report's label, passing null as the first argument.
		session.removeTag(null, report.getLabel());
	}

	private void handleAccountEvent(OrderMessage orderMessage) throws SessionException
	{
		AccountSettings settings = orderMessage.getSettings();

		if (settings == null)
		{
			return;
		}

		TradingSession session = notifier.getSession(settings);

		if (session == null)
		{
			return;
		}

		// Tags the message's order with the message text.
		session.setTag(orderMessage.getOrder(), orderMessage.getMessage());
	}

	/**
	 * Forgets what was already dispatched for this group, so equal messages for it can be
	 * dispatched again.
	 */
	public void removeGroup(AccountSettings group)
	{
		accountMessageMap.remove(group);
		systemMessageMap.remove(group);
	}

	public void processPendingMessages(AccountDescription account2)
	{
		try
		{
			// The settings of the account or group passed in are used as the dispatch source for
			// every member's messages.
			AccountSettings settings = account2.getSettings();
			TradingSession session = notifier.getSession(settings);


			if (session == null)
			{
				return;
			}

			ObjectList accounts = new ObjectList();

			// A group is expanded into its member accounts; any other account is processed alone.
			if (account2 instanceof AccountGroup2)
			{
				AccountGroup2 group = (AccountGroup2)account2;
				accounts.addAll(group.getAccountList());
			} else {
				accounts.add(account2);
			}

			for (Iterator iter = accounts.iterator(); iter.hasNext();)
			{
				AccountDescription acct = (AccountDescription) iter.next();
				Security descr = null;

				// Working orders are replayed as system messages.
				ObjectListView sysMsgs = session.getWorkingOrders((Security)acct.getDescriptor());
				if(sysMsgs != null)
				{
                    @SuppressWarnings("unchecked")
                    Iterator<PositionWrapper> msgIter = sysMsgs.iterator();
					while(msgIter.hasNext())
					{
						PositionWrapper msg = msgIter.next();
						dispatchMessage(settings, new OrderEvent(ServerEventType.SYSTEM_MESSAGE, msg));
					}
				}

				// Holdings are replayed as account messages.
				ObjectListView orderMsgs = session.getHoldings((Security)acct.getDescriptor());
				if(orderMsgs != null)
				{
                    @SuppressWarnings("unchecked")
                    Iterator<PositionWrapper> msgIter = orderMsgs.iterator();
					while(msgIter.hasNext())
					{
						PositionWrapper msg = msgIter.next();
						dispatchMessage(settings, new OrderEvent(ServerEventType.ACCOUNT_MESSAGE, msg));
					}
				}
			}
		}
		catch (SessionException e)
		{
			// A session failure is shown through the notificator and ends the replay; other
			// exceptions are not caught here.
			OrderEntryNotificator.getInstance().showException(e);
		}
	}
}
