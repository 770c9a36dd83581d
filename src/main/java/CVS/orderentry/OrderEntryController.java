package CVS.orderentry;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.events.AccountNotifier;
import CVS.order.TradingMode;
import CVS.order.FeedSource;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.MessageView;
import CVS.properties.Property;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;

/**
 * Coordinator of order entry activity, including trading modes and account selection, plus the listeners that need to
 * know about said activity.
 */
public class OrderEntryController extends LifecycleObject
{
	/**
	 * Volatile so that double-checked locking in getInstance publishes a fully built controller.
	 */
	private static volatile OrderEntryController	instance	= null;
	private TradingMode							tradingMode;
	private volatile MessageView				paperAccount;
	private volatile MessageView				liveAccount;
	private ObjectList							accountListeners		= new ObjectList();
	private TradingModeListener					tradingModeListener		= new TradingModeListener(this);
	private ControllerEventListener				eventListener			= new ControllerEventListener(this);
	private NoOpAccountListener					accountListener			= new NoOpAccountListener(this);

	/**
	 * Get or create the single order entry controller instance.
	 * 
	 * @return the controller instance
	 */
	public static OrderEntryController getInstance()
	{
		if(instance == null)
		{
			synchronized(OrderEntryController.class)
			{
				if(instance == null)
				{
					instance = new OrderEntryController();
				}
			}
		}
		return(instance);
	}

	private OrderEntryController()
	{
		// trading mode depends on the properties
		final Property property = SettingsManager.getInstance().getSettings().getProperty("Paper Trading");
		// The listener is registered before the value is read, so later changes to the setting
		// switch the mode through setTradingMode.
		property.addChangeListener(tradingModeListener);
		tradingMode = (((Boolean)property.getValue()).booleanValue() ? TradingMode.PAPER : TradingMode.LIVE);
		// listen to the application
		CVSApplication.getInstance().addListener(accountListener);

		// validate the existing accounts
		validateAccount(TradingMode.PAPER);
		// Accounts that are no longer in their mode's book are cleared at startup.
		validateAccount(TradingMode.LIVE);
	}

	/**
	 * Transition the application into the given trading mode.
	 * 
	 * @param trading trading mode
	 */
	public void setTradingMode(final TradingMode trading)
	{
		// Setting the same mode again does nothing, so listeners are not notified twice.
		if(tradingMode == trading)
		{
			return;
		}

		// transition to the given view and account
		tradingMode = trading;
		// Listeners are told synchronously; refreshing the defaults runs afterwards on the named
		// worker context.
		notifyAccountChanged(getTradingMode(), getCurrentAccountState());

		// execute the transition task on the worker
		ContextRegistry.getOrCreateInstance().getContext("OE.Switch PT<->LT").submit(new TradingModeSwitchTask(this));
	}

	/**
	 * Set the current account and refresh all corresponding widgets
	 * 
	 * @param newAccount new account state
	 * @param trading account trading mode
	 */
	public void setAccount(final AccountDescription newAccount, final TradingMode trading)
	{
		setAccount(newAccount != null ? newAccount.getDescriptor() : (MessageView)null, trading);
	}

	public void setAccount(final MessageView account, final TradingMode trading)
	{
		if (!OrderEntryUtilities.isCancelOnlyPosition(account) && !OrderEntryUtilities.showPNTAccountsInMainCombo()
				&& !OrderEntryUtilities.showRiskAccountsInMainCombo())
		{
			// Only reported; the account is still assigned below.
			ErrorReporter.report(new Exception("non-trading/view account selected in OE view controller"), getClass(),
					"CVSOEViewController.setAccount() exception for account: " + account + " tradingMode: " + trading);
		}
		if(trading == TradingMode.PAPER)
		{
			// must change the paper account value
			if(paperAccount == account)
			{
				return;
			}
			paperAccount = account;
		}
		else
		{
			// must change the live account value
			if(liveAccount == account)
			{
				return;
			}
			liveAccount = account;


			// pass non-PTS accounts to the live book
			if( account != null && account.getAccount() != FeedSource.PTS )
			{
				// Non-PTS live accounts go to the live book even when live is not the current
				// mode.
				OrderEntryAPI api = OrderEntryAPI.getInstance();
				if(api != null)
					api.addAccount(api.getAccountForRefMode(account, TradingMode.LIVE), TradingMode.LIVE);
			}
		}
		// account is not set in the current trading mode
		if(tradingMode != trading)
		{
			return;
		}
		notifyAccountChanged(getTradingMode(), getCurrentAccountState());

		// tell the book
		OrderEntryAPI oe_api = null;
        if( ( oe_api = OrderEntryAPI.getInstance() ) != null )
        {
			oe_api.addAccount(getCurrentAccountState(), trading);
        }
	}

	// Getters
	//

	public TradingMode getTradingMode()
	{
		return(tradingMode);
	}

	public AccountDescription getCurrentAccountState()
	{
		// get the current account and the api
		final MessageView snapshot = getCurrentAccount();
		final OrderEntryAPI api = OrderEntryAPI.getInstance();
		if(api == null)
		{
			// Null until the order entry API exists.
			return (null);
		}

		// get the full account
		final AccountDescription account = api.getAccountForRefMode(snapshot, tradingMode);
		return (account);
	}

	public MessageView getCurrentAccount()
	{
		return(tradingMode == TradingMode.PAPER ? paperAccount : liveAccount);
	}

	public AccountDescription getAccountState(final TradingMode mode)
	{
		// get the current account

		MessageView snapshot = getCurrentAccount();
		// get the account depending on the trading mode
		if(tradingMode != mode)
		{
			// change the account due to the trading mode
			if(mode == TradingMode.LIVE)
			{
				snapshot = liveAccount;
			}
			else if(mode == TradingMode.PAPER)
			{
				snapshot = paperAccount;
			}
		}
		// get the account depending on the trading mode
		final OrderEntryAPI api = OrderEntryAPI.getInstance();
		if(api == null)
		{
			return (null);
		}
		// get the account for the given trading mode
		final AccountDescription account = api.getAccountForRefMode(snapshot, mode);
		return (account);
	}

	// Listeners
	//

	public void addListener(final AccountNotifier listener)
	{
		accountListeners.add(listener);
	}

	public void removeListener(final AccountNotifier listener)
	{
		accountListeners.remove(listener);
	}

	public void addAccountListener(final AccountNotifier listener)
	{
		addListener(listener);
	}

	public void removeAccountListener(final AccountNotifier listener)
	{
		removeListener(listener);
	}

	// Utilities
	//

	/**
	 * Notify each account-notifier listener of the current account.
	 * 
	 * @param mode trading mode
	 * @param account current account
	 */
	private void notifyAccountChanged(final TradingMode mode, final AccountDescription account)
	{
		EventReporter.report("Current OE account changed: " + (account != null ? account.getLongName() : "null") + (mode == TradingMode.PAPER ? ", Paper Trading Mode" : ", Live Trading Mode"), getClass());
		// Each listener is isolated, so one that throws does not stop the rest from being
		// notified.
		for(int index = 0; index < accountListeners.size(); ++index)
		{
			final AccountNotifier listener = (AccountNotifier)accountListeners.get(index);
			try
			{
				listener.notifyAccount(mode, account);
			}
			catch(final Throwable t)
			{
				ErrorReporter.report(t, getClass());
			}
		}
	}

	final void refreshDefaults()
	{
		// tell the book about the current account
		OrderEntryAPI.getInstance().addAccount(getCurrentAccountState(), tradingMode);

		// The book is told about the account in both modes; only live mode goes on to pick
		// defaults.
		if(tradingMode == TradingMode.PAPER)
		{
			// no defaults in paper trading
			return;
		}
		if(!OrderEntryAPI.getInstance().isLiveActive())
		{
			// no live trading - reset the live account
			setAccount((AccountDescription)null, TradingMode.LIVE);
		}
		else
		{
			// get the entitlements
			final Provisioning entitlements = Provisioning.getInstance();
			final boolean entitled = entitlements.hasFeature(-9223372036854775744L) && entitlements.hasFeature(3458764513820540960L);
			final Boolean defaultToEntireBook = (Boolean)OrderEntrySettings.getInstance().getValue(
					"DefaultToEntireBookInLiveTrading");
			// select the entire book account in live trading
			final Account book = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
			// Entire book is selected only when the user is entitled, the setting is on, and there
			// are at least two REGULAR accounts. With a single regular account, the current
			// selection is kept.
			if(entitled && defaultToEntireBook && book != null && book.getAccountsManager() != null
					&& book.getAccountsManager().countAccountsOfTypes(new AccountType[]
			{
				AccountType.REGULAR
			}) > 1)
			{
				// select entire book in the live mode
				setAccount(book.getGroupManager().getEntireBookItem(), TradingMode.LIVE);
			}
		}
	}

	final void validateAccount(final TradingMode mode)
	{
		// make sure the paper/live account is still valid
		final OrderEntryAPI api = OrderEntryAPI.getInstance();
		if(mode == TradingMode.PAPER)
		{
			if(Provisioning.getInstance().hasPts())
			{
				final Account paper = api != null ? api.getBookForMode(mode) : null;

				// A missing book counts as not containing the account, so the account is cleared.
				if (!(paper != null ? paper.getAccountsManager().hasAccount(paperAccount) : false))
				{
					// remove the paper account
					setAccount((AccountDescription)null, mode);
				}
			}
		}
		else
		{
			if(Provisioning.getInstance().hasNonPtsProvider() )
			{
				final Account live = api != null ? api.getBookForMode(mode) : null;

				if (!(live != null ? live.getAccountsManager().hasAccount(liveAccount) : false))
				{
					// remove the live account
					setAccount((AccountDescription)null, mode);
				}
			}
		}
		// the live account could have changed
		final AccountDescription oldAccount = getCurrentAccountState();
		// An entire-book group with no owner is re-added so the book refreshes its view.
		if(oldAccount instanceof AccountGroup2 && mode == getTradingMode())
		{
			final AccountGroup2 book = (AccountGroup2)oldAccount;
			if(book.getAccountType() == AccountType.ENTIRE_BOOK && book.getSettings() == null)
			{
				// live entire book selected
					// tell book to refresh the view
					OrderEntryAPI oe_api = null;
			        if( ( oe_api = OrderEntryAPI.getInstance() ) != null )
			        {
						oe_api.addAccount(oldAccount, mode);
			        }
			}
		}
	}

	// Events
	//

	public void startListening()
	{
		// start event notifications
		try
		{
			// get api
			final OrderEntryAPI api = OrderEntryAPI.getInstance();
			if(api != null)
			{
				// listen for event notifications
				api.addEventListener(eventListener);
			}
		}
		catch(final Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OE view controller - start listening for events");
		}
	}

	/**
	 * Clears both accounts and detaches the event listener. Errors are reported, not thrown.
	 */
	public void stopListening()
	{
		// stop event notifications
		try
		{
			// clear the order entry views and trading mode accounts
			setAccount((AccountDescription)null, TradingMode.PAPER);
			setAccount((AccountDescription)null, TradingMode.LIVE);

			// stop listening for event notifications
			final OrderEntryAPI api = OrderEntryAPI.getInstance();
			if(api != null)
			{
				api.removeEventListener(eventListener);
			}

			// reset the order entry view and trading mode accounts
			setAccount((AccountDescription)null, TradingMode.PAPER);
			setAccount((AccountDescription)null, TradingMode.LIVE);
		}
		catch(final Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OE view controller - stop listening for events");
		}
	}
}
