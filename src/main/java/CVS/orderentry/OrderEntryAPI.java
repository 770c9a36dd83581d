package CVS.orderentry;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.ProductConfig;
import CVS.Provisioning;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.r.api.ControlState;
import CVS.r.api.SessionException;
import CVS.codec.SobLogController;
import CVS.order.AccountField;
import CVS.order.ConnectionState;
import CVS.order.ConnectorType;
import CVS.order.DisconnectReason;
import CVS.order.ExecutionMode;
import CVS.order.OrderOrigin;
import CVS.order.FeedSource;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.TradingMode;
import CVS.order.event.ExecutionListener;
import CVS.r.order.AccountSettings;
import CVS.r.order.AdapterFeatures;
import CVS.r.order.AttributeKey;
import CVS.r.order.CashAmount;
import CVS.r.order.DisplayFeatures;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Quote;
import CVS.order.text.OeFlags;
import CVS.r.portfolio.logging.PortfolioTracker;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.codec.BuySellCodec;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.contract.Security;
import CVS.i18n.Messages;
import CVS.quotes.DataSetAccess;
import CVS.quotes.MdpService;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.dom.DomDataSource;
import CVS.order.entry2.DefaultActionsController;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.SpreadDefaults;
import CVS.contingency3.ContingencyTemplateManager;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDataProvider;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.AccountGroupManager;
import CVS.orderentry2.AccountStatusManager;
import CVS.orderentry2.AccountsManager;
import CVS.orderentry2.ContingenciesManager;
import CVS.orderentry2.OrderEntryServers;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.OrdersManager;
import CVS.orderentry2.PositionLedgerEngine;
import CVS.orderentry2.PositionWrapper;
import CVS.orderentry2.PositionsManager;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.ContingentOrderInfo;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKey;
import CVS.dom.connection.OrderLinkType;
import CVS.dom.connection.SpreadInfo;
import CVS.dom.connection.TradingSession;
import CVS.orderentry.plengine.state.PriceResolver;
import CVS.events.DispatcherListener;
import CVS.order.log.OrderActivityLogManager;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderresults.OrderOutcome;
import app.order.text.OrderStatusHelper;
import CVS.order.entry3.OrderEntryUtil;
import CVS.q.u.v.bws.BwsSettings;
import CVS.util.BitFlags;
import CVS.util.CollectionFilter;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogManager2;
import CVS.util.SwingUtils2;
import CVS.action.ActionExecutor;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Process-wide entry point over the live and paper Account objects. Both exist only when
 * FeatureGate reports an active account: the live account only with a non-PTS provider, the paper
 * account only with PTS. Most calls return an empty list, null or false when the account for the
 * mode is missing.
 */
public class OrderEntryAPI {
	/**
	  *  instance of this class
	  */
	private static volatile OrderEntryAPI instance = null;
	/**
	  *  the action session
	  */
	private ActionExecutor session;

	/**
	  *  if true we released the instance
	  */
	private boolean released = false;
    /**
      *  the cache
      */
    private NullSafeHashtable cache;

	/**
	  *  live account
	  */
	Account liveMode;
	/**
	  *  paper account
	  */
	Account paperMode;
	/**
	  *  logging
	  */
	private OrderActivityLogManager eventHandler;

	/**
	 * Created only with an active account, otherwise null. It is released in shutdown.
	 */
	private OrderEmailSender orderHandler;
	/**
	  *  manage orders
	  */
	private DefaultActionsController ordersManager;
	/**
	  *  lock of this class
	  */
	private static Object lock = new Object();

	/**
	 * Created only with an active account, otherwise null. subscribe and notifyObservers check
	 * for null.
	 */
	private OrderSimulator listeners;


    /**
      *  create an instance of the order entry api
      */
	public static OrderEntryAPI createInstance(){
		synchronized(lock){
			if(instance != null){
				//this is just a safety check -
				//destroy the instance being held in case it hasn't been
				//earlier. this shouldnt happen -
				//in any case just log the condition
				EventReporter.report("OE API: the instance from the previous session has not been released!", OrderEntryAPI.class);
				// The old instance is shut down before the new one is built, so its accounts are
				// released before new ones are created.
				instance.shutdown();
			}
			// The field is set before startup(), so getInstance can return this instance while its
			// accounts are still starting.
			instance = new OrderEntryAPI();
			instance.startup();
		}
		return instance;
	}
	
	/**
	  *  destroy an instance of this class
	  */
	public static void destroyInstance(){
		synchronized(lock){
			if(instance != null){
				instance.shutdown();
				// Cleared after shutdown, so getInstance returns null from here on.
				instance = null;
			}
		}
	}
	
	/**
	  *  get the instance of this class
	  */
	public static OrderEntryAPI getInstance(){
		// Null before createInstance and after destroyInstance, so callers must check for null.
		return instance;
	}

	/**
	  *  get the instance of the session
	  */
	public ActionExecutor getSession(){
		return session;
	}
	
	/**
	  *  construct an order entry api instance
	  */
	private OrderEntryAPI(){
		// Accounts, handlers and the actions controller are created only with an active account
		// and stay null otherwise. The session and cache are always created.
		if(FeatureGate.hasActiveAccount()){
			Provisioning prov = Provisioning.getInstance();
			if(prov.hasNonPtsProvider()){
				liveMode = new Account(TradingMode.LIVE);
			}
			if(prov.hasPts()){
				paperMode = new Account(TradingMode.PAPER);
			}
			listeners = new OrderSimulator();
			eventHandler = new OrderActivityLogManager(this);
			orderHandler = new OrderEmailSender(this);
			ordersManager = new DefaultActionsController();

            boolean isConsoleOrServlet = ProductConfig.isConsoleOrServlet();
            if(!isConsoleOrServlet){
                ContingencyTemplateManager.getInstance();
            }
		}
        session = new ActionExecutor();
        cache = new NullSafeHashtable();
	}

    /**
	  *  destroy an instance of this class
	  */
	private void shutdown(){
		// Runs at most once per instance, because both createInstance and destroyInstance can
		// reach it.
		if(released){
			return;
		}
		released = true;
		if(listeners != null){
			listeners.release();
		}
        cache.clear();
		session.release();
		if(FeatureGate.hasActiveAccount()){
			Provisioning prov = Provisioning.getInstance();
            boolean isDevOrEclipseFeatureOn = FeatureGate.isDevOrEclipseFeatureOn();
            if(isDevOrEclipseFeatureOn){
			    SpreadDefaults.getInstance().flushPending();
            }
			try{
				 // Each of these failures is printed and swallowed, so the remaining releases
				 // still run.
				 SobLogController.release();
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				PortfolioTracker.reset();
			}catch(Exception e){
				e.printStackTrace();
			}
			if(eventHandler != null){
				eventHandler.release();
			}
			if(orderHandler != null){
				orderHandler.release();
			}
            if(ordersManager != null){
			    ordersManager.release();
            }
			if(prov.hasNonPtsProvider()){
				if(liveMode != null){
					// The live account is disconnected before release. The paper account is logged
					// out with USER_ACTION instead.
					liveMode.disconnect();
					liveMode.release();
				}
			}
			if(prov.hasPts()){
				if(paperMode != null){
					paperMode.logout(paperMode.getAccountSettings(), DisconnectReason.USER_ACTION);
					paperMode.release();
				}
			}
			ContingencyTemplateManager templates = ContingencyTemplateManager.getInstance();
            templates.flushPending();
			templates.release();

			// Mirrors the feature check in startup that loads these settings.
			if(prov.hasFeature(1152921504606849024L)){
				BwsSettings bwsSettings = BwsSettings.getInstance();
                bwsSettings.flushPending();
				bwsSettings.release();
			}
		}
	}
	
	/**
	  *  start the api
	  */
	private void startup(){
		// The accounts are started before spread defaults, templates, settings and flags are
		// loaded.
		Provisioning prov = Provisioning.getInstance();
		if(prov.hasNonPtsProvider()){
			if(liveMode != null){
				liveMode.start();
			}
		}
		if(prov.hasPts()){
			if(paperMode != null){
				paperMode.start();
			}
		}
		if(FeatureGate.hasActiveAccount()){
            boolean isDevOrEclipseFeatureOn = FeatureGate.isDevOrEclipseFeatureOn();
            if(isDevOrEclipseFeatureOn){
			    SpreadDefaults.getInstance().loadDefaults();
            }
            boolean isConsoleOrServlet = ProductConfig.isConsoleOrServlet();
            if(!isConsoleOrServlet){
                ContingencyTemplateManager.getInstance().loadTemplates();
            }
        }
		if(prov.hasFeature(1152921504606849024L)){
			BwsSettings bwsSettings = BwsSettings.getInstance();
            bwsSettings.load();
		}
		// Each of these three calls runs in its own try, so one failure does not stop the others.
		// Failures are only printed.
		try{
		   OeFlags.getInstance().loadFlags();
		}catch(Throwable t){
			t.printStackTrace();
		}
		try{
			// The returned tracker is not kept; the call is made only for its effect.
			PortfolioTracker.getInstance();
		}catch(Throwable t){
			t.printStackTrace();
		}
		try{
			SobLogController.getInstance().start();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

    // ///////////// API METHODS ////////////////////
    /**
	  *  get the paper book
	  */
	public OrderOutcome getPaperBook(){
		Provisioning prov = Provisioning.getInstance();
		if(prov.hasPts()){
			if(paperMode != null){
                AccountSettings settings = paperMode.getAccountSettings();
				return paperMode.fetchOutcome(settings, false);
			}
		}
		return null;
	}

    /**
     * preview the order described by the filter
     * @param account AccountDescription
     * @param preferredMode TradingMode
     * @param filter MultiLegOrder
     */
     public Quote getOrdersFiltered(AccountDescription account, TradingMode preferredMode, MultiLegOrder filter) throws SessionException{
        if(FeatureGate.hasActiveAccount()){
            if(filter != null){
                // A filter with more than one entry and the ENLT feature gets an empty quote
                // without asking the order book.
                if(filter.getLegCount() > 1){
                    boolean hasProduct = filter.hasAccount(OrderFeature.ENLT);
                    if(hasProduct){
                        return new Quote();
                    }
                }
            }
            OrdersManager ordersManager = getOrderBook(preferredMode);
            if(ordersManager != null){
                return ordersManager.previewOrder(account, filter);
            }
        }
        // Never returns null: without an active account or order book the quote is empty.
        return new Quote();
    }

     /**
      * Returns null without an active account or an order book for the mode.
      */
     public CashAmount getContractMargins(AccountDescription account, TradingMode mode, Contract contract) throws SessionException{
        if(FeatureGate.hasActiveAccount()){
            OrdersManager ordersManager = getOrderBook(mode);
            if(ordersManager != null){
                return ordersManager.getOrderRisk(account, contract);
            }
        }
        return null;
     }

    /**
     * get all working orders for the account
     * @return ObjectListView
     */
    public ObjectListView getWorkingOrders(AccountDescription account, TradingMode mode){
        if(FeatureGate.hasActiveAccount()){
            // A null account passes a null descriptor to the order book.
            MessageView logon = null;
            if(account != null) {
                logon = account.getDescriptor();
            }
            OrdersManager ordersManager = getOrderBook(mode);
            if(ordersManager != null){
                return ordersManager.getOrders(logon);
            }
        }
        return new ObjectList().getView();
    }

    /**
     * get the orders for this contract
     * @return ObjectListView
     */
    public ObjectListView getWorkingOrdersForContract(AccountDescription account, TradingMode mode, Contract contract){
        if(FeatureGate.hasActiveAccount()){
            MessageView logon = null;
            if(account != null) {
                logon = account.getDescriptor();
            }
            OrdersManager ordersManager = getOrderBook(mode);
            if(ordersManager != null){
                return ordersManager.getOrdersForInstrument(logon, contract);
            }
        }
        return new ObjectList().getView();
    }
   /**
     * get the working orders for the contract, filtered by OrderFilters.getNotDeletedPlacedFilter()
     */
    public ObjectListView getOrdersSorted(AccountDescription account, TradingMode mode, Contract contract){
		ObjectListView orders = getWorkingOrdersForContract(account, mode, contract);
		ObjectListView orderRecords = CollectionFilter.filter(orders, OrderFilters.getNotDeletedPlacedFilter()).getView();
	    return orderRecords;
    }

	/**
	  *  get a list of new orders for the account
	  */
	public ObjectListView getNewOrders(AccountDescription account, TradingMode mode) {
		ObjectList nOrders = new ObjectList();
		if (FeatureGate.hasActiveAccount()) {
			ObjectListView contingencies = getContingenciesFor(account, mode);
			if(contingencies != null){
                for (OrderContingency oc : (Iterable<OrderContingency>) contingencies) {
	                // Only contingencies in the NEW state contribute orders.
	                if (oc.getStatus() != OrderState2.NEW) {
	                    continue;
	                }
	                ObjectListView orders = oc.getLinkedOrders();
	                if(orders == null){
	                    continue;
	                }
                    for (CVSOrder o : (Iterable<CVSOrder>) orders) {
	                    // For a group, membership alone decides; descriptor equality is not
	                    // checked.
	                    if(account instanceof AccountGroup2){
	                        // select only orders contained in the AccountGroup2
	                        AccountGroup2 ag2 = (AccountGroup2)account;
	                        if(!ag2.containsDescriptor(o.getAccount())){
	                            // reject if not in group..
	                            continue;
	                        }
	                        nOrders.add(o);
	                        continue;
				        }
				        // A null account that is not a group selects nothing.
				        if(account == null){
	                        continue;
				        }
			            if(!SwingUtils2.equalsNullSafe(account.getDescriptor(), o.getAccount())){
			                // skip the rest.
			                continue;
			            }
	                    nOrders.add(o);
	                }
                }
			}
		}
		return nOrders.getView();
	}

	/**
	  *  get a list of new orders for the account and contract
	  */
	public ObjectListView getActiveOrders(AccountDescription account, TradingMode mode, Contract contract) {
		ObjectList nOrders = new ObjectList();
		if (FeatureGate.hasActiveAccount()) {
			// account is non-null below: getOrdersForInstrument returns an empty list for a
			// null account, so this loop does not run.
			ObjectListView contingencies = getOrdersForInstrument(account, mode, contract);
			if(contingencies != null){
				ContractFactory factory = ContractFactory.getInstance();
				// Orders are compared against the preferred contract, the same one
				// getOrdersForInstrument used to pick the contingencies.
				Contract newPreferred = factory.resolve(contract);
				if(newPreferred != null){
				    contract = newPreferred;
				}
	            for (OrderContingency oc : (Iterable<OrderContingency>) contingencies) {
		            if (oc.getStatus() != OrderState2.NEW) {
		                continue;
		            }
		            ObjectListView orders = oc.getLinkedOrders();
		            if(orders == null){
		                continue;
		            }
		            for (CVSOrder o : (Iterable<CVSOrder>) orders) {
		                if(o == null){
		                    continue;
		                }
		                if(account instanceof AccountGroup2){
		                    // select only orders contained in the AccountGroup2
		                    AccountGroup2 ag2 = (AccountGroup2)account;
		                    if(!ag2.containsDescriptor(o.getAccount())){
		                        // reject if not in group..
		                        continue;
		                    }
				        } else if(!SwingUtils2.equalsNullSafe(account.getDescriptor(), o.getAccount())){
			                // skip the rest.
			                continue;
			            }
		                Contract ncontract = o.getContract();
		                // Matching goes through ContractFactory.isEquivalentTo rather than equals.
		                if(!factory.isEquivalentTo(contract, ncontract)){
		                    // add to list only orders for the contract
		                    continue;
		                }
		                nOrders.add(o);
	                }
	            }
			}
		}
		return nOrders.getView();
	}

    /**
	  *  get the active orders for the contract, filtered by OrderFilters.getNotDeletedPlacedFilter()
	  */
	public ObjectListView getLoadedOrders(AccountDescription account, TradingMode mode, Contract contract) {
		// After shutdown an empty list is returned without reading the books.
		if (released) {
		    return new ObjectList().getView();
		}
		return CollectionFilter.filter(getActiveOrders(account, mode, contract), OrderFilters.getNotDeletedPlacedFilter()).getView();
	}

    /**
      * get the position for this contract
      */
	public NetPosition getPositionFor(MessageView account, TradingMode mode, Contract contract){
	   if(FeatureGate.hasActiveAccount()){
		   PositionsManager pm = getPositionsBook(mode);
		   if(pm != null){
			   return pm.getPosition(account, contract);
		   }
	   }
	   return null;
	}

    /**
      * get positions for this account
      */
	public ObjectListView getPositions(MessageView account, TradingMode mode){
        if(FeatureGate.hasActiveAccount()){
            PositionsManager pm = getPositionsBook(mode);
            if(pm != null){
                return pm.getFills(account);
            }
        }
        return new ObjectList().getView();
	}

	/**
	  *  add a listener to all emulators
	  */
	public void addListener(DispatcherListener disp){
		// After shutdown, listener changes are ignored so released accounts are not touched.
		if(released){
			return;
		}
		Provisioning prov = Provisioning.getInstance();
		if(prov.hasPts()){
			if(paperMode != null){
				paperMode.addListener(disp);
			}
		}
		if(prov.hasNonPtsProvider()){
			if(liveMode != null){
				liveMode.addListener(disp);
			}
		}
	}
	
	/**
	  *  remove a listener on all emulators
	  */
	public void removeListener(DispatcherListener disp){
		if(released){
			return;
		}
		Provisioning prov = Provisioning.getInstance();
		if(prov.hasPts()){
			if(paperMode != null){
				paperMode.removeListener(disp);
			}
		}
		if(prov.hasNonPtsProvider()){
			if(liveMode != null){
				liveMode.removeListener(disp);
			}
		}
	}

	/**
	  *  add a state listener to all emulators
	  */
	public void addStateListener(DispatcherListener disp){
		// After shutdown, state listener changes are ignored as well.
		if(released){
			return;
		}
		Provisioning prov = Provisioning.getInstance();
		if(prov.hasPts()){
			if(paperMode != null){
				paperMode.addStateListener(disp);
			}
		}
		if(prov.hasNonPtsProvider()){
			if(liveMode != null){
				liveMode.addStateListener(disp);
			}
		}
	}
	
	/**
	  *  remove a state listener on all emulators
	  */
	public void removeStateListener(DispatcherListener disp){
		if(released){
			return;
		}
		Provisioning prov = Provisioning.getInstance();
		if(prov.hasPts()){
			if(paperMode != null){
				paperMode.removeStateListener(disp);
			}
		}
		if(prov.hasNonPtsProvider()){
			if(liveMode != null){
				liveMode.removeStateListener(disp);
			}
		}
	}

	/**
	  *  get the outcome for these account settings
	  * @param sets the account settings
	  */
	public OrderOutcome getAccountSettingsFor(AccountSettings sets){
    	return getAccountSettingsFor(sets, false);
    }	

    /**
	  *  get the outcome for these account settings
	  * @param sets the account settings
	  * @param useOrgSnapshotMessage passed on to the account
	  */
    public OrderOutcome getAccountSettingsFor(AccountSettings sets, boolean useOrgSnapshotMessage){
        // PTS settings go to the paper account and any other mode to live. Returns null if that
        // account is missing.
        Account activeAcc = sets.getMode() == FeedSource.PTS ? paperMode : liveMode;
        if(activeAcc != null){
            return activeAcc.fetchOutcome(sets, useOrgSnapshotMessage);
        }
        return null;
    }

    /**
	  *  get the outcome for a copy of these account settings
	  * @param sets the account settings
	  * @param hideErrors true to hide errors
	  * @param hideMessages true to hide messages
	  */
    public OrderOutcome getAccountSettingsFor(AccountSettings sets, boolean hideErrors, boolean hideMessages){
        // The copy is changed so the caller's settings keep their own hide flags.
        AccountSettings tmp = new AccountSettings();
        tmp.copyFrom(sets);
        tmp.setBoolean(AccountSettings.hideErrorsKey, hideErrors);
        tmp.setBoolean(AccountSettings.hideMessagesKey, hideMessages);
        return getAccountSettingsFor(tmp);
    }

	/**
	  *  log out these settings on the live account
	  */
	public void refreshAccount(AccountSettings settings){
		// Always logs out on the live account, whatever the mode of the settings.
		if(liveMode != null){
            DisconnectReason reason = DisconnectReason.USER_ACTION;
			liveMode.logout(settings, reason);
		}
	}

    /**
	  *  log out these settings on the matching account
	  */
	public void refreshLiveAccount(AccountSettings settings){
		// Picks the paper account for PTS settings and the live account otherwise.
		Account activeAcc = settings.getMode() == FeedSource.PTS ? paperMode : liveMode;
		if(activeAcc != null){
            DisconnectReason reason = DisconnectReason.USER_ACTION;
			activeAcc.logout(settings, reason);
		}
	}

	/**
	  *  load the live accounts
	  * @param async true to load in a separate thread
	  * @param reload true to reload the accounts
	  */
	public void loginLive(boolean async, boolean reload){
		loginLive(async, reload, false, false);
	}

	/**
	  *  load the live accounts
	  * @param async true to load in a separate thread
	  * @param reload true to reload the accounts
	  */
	public void loginLive(boolean async, boolean reload, boolean gateway, boolean reconnect){
		if(!FeatureGate.hasActiveAccount()){
			return;
		}
		// The async path runs on its own LiveLoginThread, while the sync path blocks the caller.
		if(async){
			new LiveLoginThread(this, "loginToLiveOrderEntryThread", reload, gateway, reconnect).start();
		}else{
			loginLiveSync(reload, gateway, reconnect);
		}
	}

    /**
	  *  return true if the live account is online
	  */
	public boolean isLiveOnline(){
		if(released){
			return false;
		}
		Provisioning prov = Provisioning.getInstance();
		if(prov.hasNonPtsProvider()){
			if(liveMode != null){
				return liveMode.isOnline();
			}
		}
		return false;
	}

	/**
	  *  return true if the paper account is online
	  */
	public boolean isPaperActive(){
		if(released){
			return false;
		}
		Provisioning prov = Provisioning.getInstance();
		if(prov.hasPts()){
			if(paperMode != null){
				return paperMode.isOnline();
			}
		}
		return false;
	}

    /**
	  *  get the order count for this mode
	  */
	public int getOrderCount(TradingMode mode){
        Account acc = getAccountForMode(mode);
        if(acc != null){
            return acc.getOrderCount();
        }
        return 0;
	}

	public void reloadLive(){
		if(liveMode != null){
			liveMode.reload();
		}
	}

	/**
	  *  load the accounts of the live emulator
	  */
	synchronized void loginLiveSync(final boolean reload, boolean gateway, final boolean reconnect){
		// The method is synchronized, so two synchronous loads on this instance never run at once.
		Provisioning prov = Provisioning.getInstance();
		if(!prov.hasNonPtsProvider()){
			return;
		}
		if(liveMode != null){
			// reload reloads the accounts, otherwise they are loaded. Both get the gateway and
			// reconnect flags.
			if(reload){
				liveMode.reloadAccounts(gateway, reconnect); 
			}else{
				liveMode.loadAccounts(gateway, reconnect);
			}
		}
	}
	
	/**
	  *  get the account settings list for this mode
	  */
	public ObjectListView getAccountList(TradingMode mode){
        Account acc = getAccountForMode(mode);
        if(acc != null){
            return acc.getSettingsList();
        }
		return new ObjectList(1).getView();
	}
	
	/**
	  *  look for the loaded settings equal to these
	  */
	public AccountSettings findOrder(AccountSettings settings){
        // In console or servlet mode only the live list is searched, by equals, so paper settings
        // never match.
        if(ProductConfig.isConsoleOrServlet()){
            if(liveMode != null){
                ObjectListView retVal = liveMode.getSettingsList();
                Iterator iter = retVal.iterator();
                while(iter.hasNext()){
                    AccountSettings item = (AccountSettings)iter.next();
                    if(settings.equals(item)){
                        return item;
                    }
                }
            }
            return null;
        }
	    // For PTS the paper account's single settings are returned without comparing them to the
	    // argument.
	    if(settings.getMode() == FeedSource.PTS && paperMode != null){
		    return paperMode.getAccountSettings();
	    }
		if(settings.getMode() != FeedSource.PTS && liveMode != null){
            ObjectListView items = liveMode.getSettingsList();
            Iterator iter = items.iterator();
            while(iter.hasNext()){
                AccountSettings item = (AccountSettings)iter.next();
                // The loaded instance is returned, not the argument, so callers get the object the
                // account holds.
                if(settings.equals(item)){
                    return item;
                }
            }
            return null;
		}
        return null;
	}

	/**
	  *  get the trading session for this account
	  */
	public TradingSession getBookFor(AccountSettings settings){
		if(settings == null){
			return null;
		}
        // Any mode other than PTS maps to LIVE.
        TradingMode tradingMode = (settings.getMode() == FeedSource.PTS) ? TradingMode.PAPER : TradingMode.LIVE;
        Account acc = getAccountForMode(tradingMode);
        if(acc != null){
            return acc.getSession(settings);
        }
        return null;
	}

	/**
	  *  get the account settings for this ref, using the mode of the ref
	  * @param ref the ref
	  */
	public AccountSettings getAccountSettings(MessageView ref){
		if(ref == null){
			return null;
		}
        TradingMode tradingMode = ref.getSource();
        // Unlike getAccountForRef, a ref without a mode gives null instead of falling back to the
        // controller's mode.
        if(tradingMode == null){
            return null;
        }
        AccountsManager acc = getAccountManager(tradingMode);
        if(acc != null){
            return acc.getGroupFor(ref);
        }
		return null;
	}

	/**
	  *  get the account for this ref, using the mode of the ref or
	  * the current trading mode if the ref has none
	  * @param ref the ref
	  */
	public AccountDescription getAccountForRef(MessageView ref){
		if(ref == null){
			return null;
		}
		TradingMode mode = ref.getSource();
		if(mode == null){
			// Falls back to the module-wide trading mode from OrderEntryController.
			mode = OrderEntryController.getInstance().getTradingMode();
		}
		AccountsManager accMan = getAccountManager(mode);
		if(accMan != null){
			return accMan.getAccountByKey(ref);
		}
		return null;
	}

	/**
	  *  get the account for this ref for this mode, so not to use the module wide
	  * order entry mode to decide which to use
	  * @param ref the ref
	  * @param mode the mode, PAPER or LIVE
	  */
	public AccountDescription getAccountForRefMode(MessageView ref, TradingMode mode) {
		if(ref == null){
			return null;
		}
		if(mode == null){
			mode = OrderEntryController.getInstance().getTradingMode();
		}
		AccountsManager accMan = getAccountManager(mode);
		if(accMan != null){
			return accMan.getAccountByKey(ref);
		}
		return null;
	}

    public ObjectListView getAccountForRef(String ref, TradingMode mode) {
        if(mode == null){
            mode = OrderEntryController.getInstance().getTradingMode();
        }
        AccountsManager accMan = getAccountManager(mode);
        if(accMan != null){
            return accMan.getAccountByName(ref);
        }
        return new ObjectList(1).getView();
    }

	/**
	  *  add this account to the internal account list
	  * @param account the account to be added
	  * @param mode the trading mode for this account record
	  */
	public void addAccount(AccountDescription account, TradingMode mode) {
		if(mode == null){
			mode = OrderEntryController.getInstance().getTradingMode();
		}
		Account acc = getAccountForMode(mode);
		if(acc != null){
			acc.addAccount(account);
		}
	}

	/**
	 * remove the account from the account cache
	 * @param account AccountDescription
	 */
	public void clearAccount(AccountDescription account, TradingMode mode){
	    if(account == null){
	        return;
	    }
		if(mode == null){
			mode = OrderEntryController.getInstance().getTradingMode();
		}
		Account acc = getAccountForMode(mode);
		if(acc != null){
	        acc.flush(account);
	    }
    }

	/**
	  *  update contingencies in the view
	  */
	public void updateContingencies(ObjectListView contingencyRef, TradingMode mode, boolean update, String origin){
		if(!FeatureGate.hasActiveAccount()){
			return;
		}
		ContingenciesManager cmm = getContingencyManager(mode);
		if(cmm != null){
		    cmm.addContingencies(contingencyRef, update, origin);
		}
	}

	/**
	  *  update a contingency in the view
	  */
	public void updateOrder(OrderContingency contingency, TradingMode mode, String source){
		if(!FeatureGate.hasActiveAccount()){
			return;
		}
		ContingenciesManager cmm = getContingencyManager(mode);
		if(cmm != null){
			cmm.addContingency(contingency, source);
		}
	}

   /**
	  *  remove a contingency from the view
	  */
	public void removeOrder(OrderContingency contingency, TradingMode mode, String source){
		if(!FeatureGate.hasActiveAccount()){
			return;
		}
		ContingenciesManager cmm = getContingencyManager(mode);
		if(cmm != null){
			cmm.removeContingency(contingency, source);
		}
	}
	
	/**
	  *  get the contingencies
	  */
	public ObjectListView getContingencies(TradingMode mode){
        ObjectListView retVal = null;
		try{
            if(FeatureGate.hasActiveAccount()){
            	ContingenciesManager cmm = getContingencyManager(mode);
    			if(cmm != null){
    				retVal = cmm.getContingencies();
    			}
            }
        }catch(Throwable t){
			ErrorReporter.report(t, this.getClass(), "OE API - get contingencies for: " + mode);
        }
        if(retVal == null){
            retVal = new ObjectList(0).getView();
        }
        return retVal;
	}

	/**
	  *  get a list of contingencies for this account
	  */
	public ObjectListView getContingenciesFor(AccountDescription account, TradingMode mode){
		if(!FeatureGate.hasActiveAccount()){
			return new ObjectList(0).getView();
		}
		ContingenciesManager cmm = getContingencyManager(mode);
		if(cmm != null){
			return cmm.getContingenciesFor(account);
		}
		return	new ObjectList(1).getView();
	}

    /**
	  *  get the new spread legger contingencies of this account for this side and contract
	  */
	public ObjectListView getContingenciesFor(AccountDescription account,
	    TradingMode mode,
	    Side side,
	    Contract contract){
		ObjectList nOrders = new ObjectList();
		if(account == null || contract == null){
			return	nOrders.getView();
		}
		if (!FeatureGate.hasActiveAccount()) {
			return	nOrders.getView();
		}
		// Matching uses the resolved contract, not the one passed in.
		Contract cont = ContractFactory.getInstance().resolveWithFlags(contract, BitFlags.clearFlags(31L, 2L));
		ObjectListView contingencies = getContingenciesFor(account, mode);
		for(int i=0; i < contingencies.size(); i++ ){
			OrderContingency oc = (OrderContingency)contingencies.get(i);
			if(oc == null){
				continue;
			}
			// Only NEW spread-legger contingencies on the requested side are kept.
			if(oc.getStatus() != OrderState2.NEW){
				continue;
			}
			if(oc.getOrderInfo().getOrderType() != CVS.contingency.OrderType.SPREAD_LEGGER){
				continue;
			}
			if(oc.getOrderType() != side){
				continue;
			}
            if(oc.isForContract(cont)){
                nOrders.add(oc);
            }
        }
		return nOrders.getView();
	}

	/**
	  *  get a list of contingencies of this account for this contract
	  */
	public ObjectListView getOrdersForInstrument(AccountDescription account,
	    TradingMode mode,
	    Contract contract){
		ObjectList nOrders = new ObjectList();
		if(account == null || contract == null){
			return	nOrders.getView();
		}
		if (FeatureGate.hasActiveAccount()) {
			// The preferred contract replaces the argument when one exists.
			Contract newPreferred = ContractFactory.getInstance().resolve(contract);
			if(newPreferred != null){
				contract = newPreferred;
			}
			ObjectListView contingencies = getContingenciesFor(account, mode);
			for(int i=0; i < contingencies.size(); i++){
				OrderContingency contingency = (OrderContingency)contingencies.get(i);
				if(contingency == null){
					continue;
				}
				if(contingency.isForContract(contract)){
					nOrders.add(contingency);
				}
			}
			return nOrders.getView();
		}
		return	nOrders.getView();
	}

	/**
	  *  get the contingency with this id
	  * @param groupKey the contingency id
	  */
	public OrderContingency getOrderForRecord(String groupKey, TradingMode mode){
		if(groupKey == null){
			return null;
		}
		if(!FeatureGate.hasActiveAccount()){
			return null;
		}
		ContingenciesManager cmm = getContingencyManager(mode);
		if(cmm != null){
			return cmm.getContingencyById(groupKey);
		}
		return null;
	}

    /**
     * get the order group name for the contingency
     * @param groupKey String
     * @param mode TradingMode
     * @return String
     */
    public String getOrderGroupName(String groupKey, TradingMode mode){
		if(groupKey == null){
			return null;
		}
		if(!FeatureGate.hasActiveAccount()){
			return null;
		}
		ContingenciesManager cmm = getContingencyManager(mode);
		if(cmm == null){
		    return null;
		}
		ObjectListView contingenciesList = cmm.getContingenciesForKeys(groupKey);
        if(contingenciesList == null){
            return null;
        }
        // Only the first contingency for the key and its first ENTRY order are read. Any missing
        // step gives null.
        OrderContingency order = (OrderContingency)contingenciesList.first();
        if(order == null){
            return null;
        }
		ObjectListView entries = order.getUnfilledOrders(ContingencyRole.ENTRY);
		if(entries==null){
		    return null;
		}
		CVSOrder rec = (CVSOrder) entries.first();
		if(rec == null){
		    return null;
		}
		return rec.getTag(OrderLinkType.ORDER_GROUP);
	}
    
    /**
     * get the contingency group name for this entry
     * @param prevKey String
     * @return String
     */
    public String getContingencyGroupName(String prevKey, TradingMode mode){
        if(prevKey == null){
            return null;
        }
        if(!FeatureGate.hasActiveAccount()){
            return null;
        }
        OrdersManager oc = getOrderBook(mode);
        if(oc == null){
            return null;
        }
        ObjectListView stubOrders = oc.getGroupOrders(prevKey);
        if (stubOrders==null) {
            return null;
        }
        // Only the first order of the group is read.
        CVSOrder stub = (CVSOrder)stubOrders.first();
        if (stub==null) {
            return null;
        }
        return stub.getTag(OrderLinkType.CONTINGENCY_GROUP);
    }

	/**
	  *  get the contingency for this order
	  * @param pData the order
	  */
	public OrderContingency getOrderForEntry(CVSOrder pData, TradingMode mode){
		if(!FeatureGate.hasActiveAccount()){
			return null;
		}
		if(pData == null){
			return null;
		}
		ContingenciesManager cmm = getContingencyManager(mode);
		if(cmm != null){
			return cmm.findContingencyForQuote(pData);
		}
		return null;
	}

    /**
     * get the contingencies for this order
     * @param pData the order
     * @param mode TradingMode
     * @return ObjectListView
     */
	public ObjectListView getOrdersForEntry(CVSOrder pData, TradingMode mode){
		// Returns null without an active account or order, but an empty list when the mode has no
		// contingency manager.
		if(!FeatureGate.hasActiveAccount()){
			return null;
		}
		if(pData == null){
			return null;
		}
		ContingenciesManager cmm = getContingencyManager(mode);
		if(cmm != null){
            ObjectListView contingencies = cmm.findContingenciesForQuote(pData);
            return contingencies;
		}
		return new ObjectList(1).getView();
	}

	/**
	  *  get the contingency for this order entry
	  * @param rec the order entry
	  */
	public OrderContingency getOrderForRecord(OrderEntry rec, TradingMode mode){
		if(!FeatureGate.hasActiveAccount()){
			return null;
		}
		if(rec == null){
			return null;
		}
		ContingenciesManager cmm = getContingencyManager(mode);
		if(cmm != null){
			return cmm.findContingencyForOrder(rec);
		}
		return null;
	}

    /**
	  *  get the contingencies for this position
	  * @param pos the position
	  */
	public ObjectListView getOrdersForPosition(NetPosition pos, TradingMode mode){
		if(!FeatureGate.hasActiveAccount()){
			return null;
		}
		if(pos == null){
			return null;
		}
		ContingenciesManager cmm = getContingencyManager(mode);
		if(cmm != null){
			return cmm.findContingenciesForPositions(pos);
		}
		return new ObjectList(1).getView();
	}

	/**
	  *  get the contingency matching this contingency
	  * @param oc reference to a contingency in the order entry module
	  */
	public OrderContingency getOrderForContingency(OrderContingency oc, TradingMode mode){
		if(!FeatureGate.hasActiveAccount()){
			return null;
		}
		if(oc == null){
			return null;
		}
		ContingenciesManager cmm = getContingencyManager(mode);
		if(cmm != null){
			return cmm.findConflictingContingency(oc);
		}
		return null;
	}

	/**
	  *  show contingent orders
	  */
	public void showContingentOrders(final Component comp, final TradingMode mode, ObjectListView contingency){
		if(!FeatureGate.hasActiveAccount()){
			return;
		}
		if(!isContingentEnabled()){
			return;
		}
		showContingentDialog(comp, mode, contingency);
	}
	/**
	  *  confirm the new contingent orders
	  * @return boolean true if the action can go ahead
	  */
	public boolean confirmContingentOrders(boolean reval){
		// true means the action may go ahead, so a missing account or a disabled feature never
		// blocks it.
		if(!FeatureGate.hasActiveAccount()){
			return true;
		}
		if(!isContingentEnabled()){
			return true;
		}
		return checkContingentOrders(reval);
	}
	
	/**
	  *  get the activity log manager
	  */
	public OrderActivityLogManager getEventHandler(){
		return eventHandler;
	}

	/**
	  *  true if contingent orders are enabled in the settings
	  * @return boolean
	  */
	private boolean isContingentEnabled(){
		OrderEntrySettings acPanel = OrderEntrySettings.getInstance();
		if(acPanel != null){
			return (Boolean)acPanel.getValue("Enable contingent orders");
		}else{
			return false;
		}
	}

	/**
	  *  get the orders manager
	  */
	public DefaultActionsController getOrdersManager(){
		return ordersManager;
	}

	/**
	  *  get the account records for this order
	  */
	public ObjectList getAccountLevel(CVSOrder order, TradingMode mode){
		OrdersManager ordersManager = getOrderBook(mode);
		if(ordersManager != null){
			return ordersManager.getAccountRecords(order);
		}
		return new ObjectList(1);
	}

    /**
	  *  count the order slots of this account
	  */
	public int getAccountLevel(AccountDescription account, TradingMode mode){
		AccountsManager accountsObserver = getAccountManager(mode);
		if(accountsObserver != null){
			return accountsObserver.countOrderSlots(account);
		}
		// Without an accounts manager, one slot is reported.
		return 1;
	}

    /**
	  *  get the status of this account
	  */
	public AccountDataProvider getAccountSettings(AccountDescription account, TradingMode mode){
        AccountStatusManager accountRecorder = getAccountStatusManager(mode);
		if(accountRecorder != null){
			return accountRecorder.getStatus(account);
		}
		return null;
	}

    /**
	  *  refresh the status of this account
	  */
	public void updateAccountSettings(AccountDescription account, TradingMode mode){
		AccountStatusManager status = getAccountStatusManager(mode);
		if(status != null){
		    status.refreshAccount(account);
		}
	}

    /**
	  *  get the position ledger
	  */
    public PositionLedgerEngine getOrderRules(TradingMode mode){
        Provisioning prov = Provisioning.getInstance();
        // PAPER gives the paper ledger or null. Any other mode, including null, gives the live
        // ledger.
        if (mode == TradingMode.PAPER) {
	        if(prov.hasPts() && paperMode != null) {
		        return paperMode.getPositionLedger();
            }
            return null;
        }
        if(prov.hasNonPtsProvider() && liveMode != null)  {
            return liveMode.getPositionLedger();
        }
	    return null;
    }

    /**
	  *  pass the position to the live position notifier
	  */
    public void updateFilter(PositionWrapper pos, TradingMode mode){
        // Only live positions are passed on, and only while live is online.
        if (mode == TradingMode.LIVE) {
        	if (!isLiveOnline() || liveMode == null) {
        		return;
        	}
            liveMode.getPositionNotifier().handleMessage(pos);
        }
    }

	/**
	  *  get all orders
	  */
	public ObjectListView getOrderHistory(TradingMode mode){
		if(FeatureGate.hasActiveAccount()){
            AccountsManager accMan = getAccountManager(mode);
            if(accMan != null){
                return accMan.getAllOrders();
            }
		}
		return new ObjectList(1).getView();
	}

	/**
	  *  get the active accounts
	  */
	public ObjectListView getCurrentOrders(TradingMode mode){
        AccountsManager accMan = getAccountManager(mode);
        if(accMan != null){
            return accMan.getActiveAccounts();
        }
		return new ObjectList(1).getView();
	}

	/**
	  *  regular accounts
	  */
	public ObjectListView getRegularOrders(TradingMode mode){
		return getOrdersByType(null, mode, new AccountType[]{AccountType.REGULAR});
	}

    /**
     * get a list of accounts for this mode for these types
     * @return ObjectListView
     */
    public ObjectListView getOrdersByType(AccountSettings ref, TradingMode mode, AccountType... types){
        AccountsManager accMan = getAccountManager(mode);
        if(accMan != null){
            return accMan.getAccountsOfTypes(ref, types);
        }
        return new ObjectList(1).getView();
    }

    /**
     * get the order for this key
     * @param account MessageView
     * @param orderKey String
     * @return CVSOrder
     */
    public CVSOrder getOrderDetailsFor(MessageView account, TradingMode mode, String orderKey){
        OrdersManager ordersManager = getOrderBook(mode);
        if(ordersManager != null){
            return ordersManager.getOrder(account, orderKey);
        }
        return null;
    }

    /**
     * Any failure is reported and treated as false.
     */
    public boolean isEntireBookForAccount(AccountDescription account, TradingMode mode){
		try{
			Account acc = getAccountForMode(mode);
			if(acc == null){
				return false;
			}
	        AccountGroupManager grpManager = acc.getGroupManager();
	        if(grpManager == null){
	            return false;
	        }
	        return grpManager.isEntireBookForAllLogins(account);
	    }catch(Throwable t){
			ErrorReporter.report(t, this.getClass(), "Is entire book for all - exception for account=" + account + " trading mode= " + mode);
	        return false;
	    }
    }

    /**
     * get the order record for this order
     * @param orderKey String
     * @return OrderRecord
     */
    public OrderRecord getOrderBookLine(String orderKey, TradingMode mode){
        if(orderKey == null){
            return null;
        }
        OrdersManager ordersManager = getOrderBook(mode);
        if(ordersManager != null){
            return ordersManager.findOrderGroup(orderKey);
        }
        return null;
    }

    /**
     * get the group orders for this key
     * @return ObjectListView
     */
    public ObjectListView getOrdersBySymbol(String symbol, TradingMode mode) {
        OrdersManager ordersManager = getOrderBook(mode);
        if (ordersManager != null){
            return ordersManager.getGroupOrders(symbol);
        }
        return new ObjectList(1).getView();
    }

    /**
     * get an order record held in the contingencies
     * @param symbol String
     * @param mode TradingMode
     * @return OrderRecord
     */
    public OrderRecord getLegForSymbol(String symbol, TradingMode mode){
        if(symbol == null){
            return null;
        }
        ContingenciesManager cmManager = getContingencyManager(mode);
        if(cmManager != null){
	        return cmManager.getStateFor(symbol);
        }
        return null;
    }

    /**
     * get the contingencies for this key
     * @param key String
     * @param mode TradingMode
     * @return ObjectListView
     */
    public ObjectListView getContingencyOrders(String key, TradingMode mode){
        ContingenciesManager cmManager = getContingencyManager(mode);
        if(cmManager != null){
            return cmManager.getContingenciesForKeys(key);
        }
        return new ObjectList(1).getView();
    }

    /**
     * update the account group for this mode
     * @param sp AccountGroup
     * @param mode TradingMode
     */
    public void updateCustomAccountGroup(AccountGroup sp, TradingMode mode){
    	try {
	        if (mode == TradingMode.PAPER && paperMode != null) {
	            AccountsManager accMAn = paperMode.getAccountsManager();
	            accMAn.updateDescriptor(sp);
	            OrderEntryAPI daddy = OrderEntryAPI.getInstance();
	            // The group is looked up in mode.
	            // The update is applied only if that account is loaded in this account.
	            TradingMode myMode = mode;
		        AccountDescription ad = daddy.getAccountForRefMode(sp.getIdentifier(), myMode);
		        // The update is pushed only for an active, saved group. addCustomAccountGroup does
		        // not check these.
		        if(ad != null && paperMode.containsAccount(ad) && sp.isActive() && sp.isSaved()){
		            paperMode.applyAccountUpdate(ad, ConnectorType.SERVER);
		        }
	        } else if (mode == TradingMode.LIVE && liveMode != null) {
				AccountsManager accMAn = liveMode.getAccountsManager();
	            accMAn.updateDescriptor(sp);
	            OrderEntryAPI daddy = OrderEntryAPI.getInstance();
	            TradingMode myMode = OrderEntryController.getInstance().getTradingMode();
		        AccountDescription ad = daddy.getAccountForRefMode(sp.getIdentifier(), myMode);
		        if(ad != null && liveMode.containsAccount(ad) && sp.isActive() && sp.isSaved()){
		            liveMode.applyAccountUpdate(ad, ConnectorType.SERVER);
		        }
	        }
    	} catch (Throwable t) {
    		// Errors are reported, not thrown, so the caller sees no failure.
    		ErrorReporter.report(t, this.getClass(), "exception at updateCustomAccountGroup for group= " + sp + " tradingMode=" + mode);
    	}
    }

    /**
     * add the account group for this mode
     * @param sp AccountGroup
     * @param mode TradingMode
     */
    public void addCustomAccountGroup(AccountGroup sp, TradingMode mode){
    	try{    		
	        if(mode == TradingMode.PAPER && paperMode != null){
            	AccountsManager accMAn = paperMode.getAccountsManager();
	            accMAn.addDescriptor(sp);
	            OrderEntryAPI daddy = OrderEntryAPI.getInstance();
	            TradingMode myMode = mode;
		        AccountDescription ad = daddy.getAccountForRefMode(sp.getIdentifier(), myMode);
		        // Unlike the update path, there is no active or saved check here.
		        if(ad != null && paperMode.containsAccount(ad)){
		            paperMode.applyAccountUpdate(ad, ConnectorType.SERVER);
		        }
	        }else if(mode == TradingMode.LIVE && liveMode != null){
            	AccountsManager accMAn = liveMode.getAccountsManager();
	            accMAn.addDescriptor(sp);
	            OrderEntryAPI daddy = OrderEntryAPI.getInstance();
	            TradingMode myMode = OrderEntryController.getInstance().getTradingMode();
		        AccountDescription ad = daddy.getAccountForRefMode(sp.getIdentifier(), myMode);
		        if(ad != null && liveMode.containsAccount(ad)){
		            liveMode.applyAccountUpdate(ad, ConnectorType.SERVER);
		        }
	        }
    	}catch(Throwable t){
    		ErrorReporter.report(t, this.getClass(), "exception at addCustomAccountGroup for group= " + sp + " tradingMode=" + mode);
    	}
    }

    /**
     * remove this account group
     * @param sp AccountGroup
     * @param mode TradingMode
     */
    public void removeCustomAccountGroup(AccountGroup sp, TradingMode mode){
		AccountsManager accMan = getAccountManager(mode);
		if(accMan != null){
            accMan.removeDescriptor(sp);
		}
    }

    /**
     * account loaded
     * @param acc AccountDescription
     * @param mode TradingMode
     */
    public boolean isAccountLoaded(AccountDescription acc, TradingMode mode){
        Account prov = getAccountForMode(mode);
        if(prov != null){
			return prov.containsAccount(acc);
		}
        return false; 
    }
	
	/**
	  *  show contingent messages
	  */
	private void showContingentDialog(final Component comp, final TradingMode mode, ObjectListView contingency){
		if(!isContingentEnabled()){
			return;
		}
		ContingenciesManager cmm = getContingencyManager(mode);
		if(cmm != null){
			cmm.showContingencyDialog(comp, contingency);
		}
	}

	/**
	  *  returns true if the action can go ahead
	  */
	private boolean checkContingentOrders(final boolean reval){
		if(!isContingentEnabled()){
			return	true;
		}
		boolean retVal = true;
		Provisioning prov = Provisioning.getInstance();
		if(prov.hasNonPtsProvider()){
			// Live contingencies are confirmed only while live is online. Paper is asked whenever
			// the paper account exists.
			if(liveMode != null && liveMode.isOnline()){
			    ContingenciesManager pm = liveMode.getContingencyManager();
                retVal = pm.confirmNewContingencies(reval);
			}
		}
        // A refusal on live returns at once, so paper is not asked.
        if(!retVal){
            return  false;
        }
        if(prov.hasPts()){
			if(paperMode != null){
				ContingenciesManager pm = paperMode.getContingencyManager();
                retVal = pm.confirmNewContingencies(reval);
			}
		}
		return		retVal;
	}

    /**
     * send the account update from the server location
     * @param account AccountDescription
     */
    public void removeAccountPositions(AccountDescription account, TradingMode mode){
        // Sends the account update as coming from the SERVER location.
        sendOrderSummary(account, ConnectorType.SERVER, mode);
    }

    /**
     * send out the account update
     * @param av AccountDescription
     * @param location ConnectorType
     * @param mode TradingMode
     */
    public void sendOrderSummary(AccountDescription av,
                                 ConnectorType location, TradingMode mode){
        if(!FeatureGate.hasActiveAccount()){
            return;
        }
        Account acc = getAccountForMode(mode);
        if(acc != null){
	        acc.applyAccountUpdate(av, location);
        }
    }

    /**
     * refresh the accounts loaded from this connection
     * @param copy AccountSettings
     */
    public void refreshOrderFromConnection(AccountSettings copy, String error){
        if(!FeatureGate.hasActiveAccount()){
            return;
        }
        try{
            // PTS settings refresh the paper account, any other mode refreshes live. Failures are
            // reported, not thrown.
            TradingMode mode = copy.getMode() == FeedSource.PTS ? TradingMode.PAPER : TradingMode.LIVE;
            Account live = getAccountForMode(mode);
            live.refreshFromConnection(copy, error);
        }catch(Throwable t){
            ErrorReporter.report(t, this.getClass(), "CVSOrderEntryAPI.refreshAllLoadedAccountsFromConnection: " + copy + " reason:" + error);
        }
    }

    public void flushAccount(AccountDescription account, TradingMode mode){
        if(!FeatureGate.hasActiveAccount()){
            return;
        }
		Account acc = getAccountForMode(mode);
		if(acc != null){
			acc.flush(account);
		}
	}

    /**
     * notify order changes
     * @param orderXml ContingentOrderInfo
     */
    public void updateOrderFromServer(ContingentOrderInfo orderXml, TradingMode mode){
        if(!FeatureGate.hasActiveAccount()){
            return;
        }
        // Paper mode is ignored; only the live account takes server order updates.
        if(mode == TradingMode.PAPER){
            return;
        }
        if(liveMode != null){
            liveMode.updateOrderFromServer(orderXml, ConnectorType.SERVER);
        }
    }

	/**
	  *  refresh all accounts
	  */
	public void refreshCachedAccounts(){
		if(!FeatureGate.hasActiveAccount()){
			return;
		}
		new RefreshAccountsTask(this, Messages.getMessage("OrderEntry", "refreshing_cached_accounts") + "...").start();
	}
	
	/**
	  * write the order entry report to the log directory
	  */
	public synchronized void writeOrderEntryReport(AccountDescription account, TradingMode tradePref, boolean showMsg){
		// synchronized, so two reports never write the file at once. Each run overwrites
		// order_entry.report in the current log directory.
		Provisioning prov = Provisioning.getInstance();
		OrderEntrySettings panel = OrderEntrySettings.getInstance();
		boolean hasPTS = prov.hasPts();
		boolean hasLive = prov.hasNonPtsProvider();
        StringBuffer sb = new StringBuffer();
        sb.append("MODE = ");
        sb.append(BuySellCodec.describeMode(tradePref));
        sb.append("\n");
        sb.append("ACCOUNT = ");
        sb.append(account);
        sb.append("\n");
        sb.append("P/L Engine Offsetting Algorithm = ");
        sb.append(panel.getValue("P/L Engine Offsetting Algorithm"));
        sb.append("\n");
        sb.append("Allow pit and electronic to offset each other = ");
        sb.append(panel.getValue("Allow pit and electronic to offset each other"));
        sb.append("\n");
        sb.append("Mark Profit/Loss to = ");
        sb.append(panel.getValue("Mark Profit/Loss to"));
        sb.append("\n");
        sb.append("Exclude settlements = ");
        sb.append(panel.getValue("Exclude Settlements"));
        sb.append("\n");
        sb.append("Option Value calculation = ");
        sb.append(panel.getValue("For the Option Value Calculation"));
        sb.append("\n");
        sb.append("\n");
		// Any mode other than PAPER reports on the live account.
		if(tradePref == TradingMode.PAPER){
			if(hasPTS){
				if(paperMode != null){
					paperMode.appendAccountReport(sb, account);
				}
			}
		}else{
			if(hasLive){
				if(liveMode != null){
					liveMode.appendAccountReport(sb, account);
				}
			}
		}
		try{
			StringBuffer path = new StringBuffer();
			path.append(LogManager2.getInstance().getCurrentDirectory());
			path.append(File.separator);
			path.append("order_entry.report");
			PrintStream ps = new PrintStream(new FileOutputStream(path.toString()));
			ps.print(sb.toString());
			ps.close();
			if(showMsg){
				StringBuffer msg = new StringBuffer();
				msg.append(Messages.getMessage("OrderEntry", "id_oe_report_was_saved_to") + "\n");
				msg.append(path);
				MessageWindow msgBox = new MessageWindow(msg.toString(), false, MessageWindow.infoLevel);
				msgBox.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Entry Report"), true);
			}
		}catch(Throwable t){
			// Write and dialog failures are reported, not thrown.
			ErrorReporter.report(t, this.getClass());
		}
	}

	/**
	 * Returns false when there is no account for the mode.
	 */
	public boolean placeOrder(ControlState control, ContingentOrderInfo orderInfo, TradingMode mode, String reason){
    	Account live = getAccountForMode(mode);
        if(live != null){
            return live.placeOrder(control, orderInfo, reason);
        }
        return false;
	}
	public void cancelOrder(ContingentOrderInfo order, TradingMode mode){
    	Account live = getAccountForMode(mode);
        if(live != null){
            live.cancelOrder(order);
        }
    }
	public String getOrderStatusText(ContingentOrderInfo order, TradingMode mode){
        Account acc = getAccountForMode(mode);
        if(acc != null){
            return acc.getOrderStatusText(order);
        }
        return null;
    }

	/**
	  *  get the feature list of the first session for this venue; cached per venue
	  */
	public ObjectListView getOrdersForExchange(FeedSource venue){
		// Feature lists are cached per venue until shutdown clears the cache. Only non-null lists
		// are stored, so a venue without a session is looked up again on every call.
		ObjectListView retVal = (ObjectListView)cache.get(venue);
		if(retVal != null){
			return retVal;
		}
		if(venue == FeedSource.PTS && paperMode != null){
			TradingSession session = paperMode.getSession(paperMode.getAccountSettings());
			if(session != null){
				retVal = session.getFeatures().getAccountBalanceFields();
				cache.put(venue, retVal);
			}
			// Returns null, not an empty list, when the paper session is missing.
			return retVal;
		}
		if(venue != FeedSource.PTS && liveMode != null){
			ObjectListView accounts = liveMode.getSettingsList();
			for(int i = 0; i < accounts.size(); i++){
	            AccountSettings item = (AccountSettings)accounts.get(i);
                // The first live settings of this venue that have a session decide the result.
                if(item.getMode() == venue){
                    TradingSession session = liveMode.getSession(item);
                    if(session != null){
                        retVal = session.getFeatures().getAccountBalanceFields();
                        cache.put(venue, retVal);
                        return retVal;
                    }
                }
			}
			return retVal;
		}
	    // An empty list is returned only when the account for the venue does not exist.
	    return new ObjectList(1).getView();
	}

    /**
     * is this account field supported for this source?
     */
    public static boolean isValueSupported(AccountField field, FeedSource source){
        // PTS supports every field. TT, CQG and OAK support only the listed fields, and any other
        // source supports none.
        if(source == FeedSource.PTS){
            return true;
        }
        if(source != FeedSource.TT && source != FeedSource.CQG && source != FeedSource.OAK){
            return false;
        }
        return field == AccountField.LONG_OPTION_VALUE || field == AccountField.SHORT_OPTION_VALUE
                || field == AccountField.MTM_ENDING_BALANCE || field == AccountField.MTM_TOTAL_ACCOUNT_EQUITY
                || field == AccountField.MTM_TOTAL_OPEN_TRADE_EQUITY || field == AccountField.NET_OPTION_VALUE
                || field == AccountField.NET_LIQUIDATION_VALUE;
    }
    
    /**
     * is this field supported by any of these sources?
     * @param m ObjectListView
     * @return boolean
     */
    public static boolean isValueSupportedByAny(AccountField field, ObjectListView m){
        // Entries must be FeedSource values. An empty list gives false.
        for(int i = 0; i < m.size(); i++){
            FeedSource t = (FeedSource)m.get(i);
            if(isValueSupported(field, t)){
                return true;
            }
        }
        return false;
    }
    
    public static boolean isAnyConnected(){
        // The volatile field is read once, so the whole check uses one instance even if
        // destroyInstance runs in the meantime.
        OrderEntryAPI api = instance;
        if(api != null && api.liveMode != null){
            ObjectListView data = api.liveMode.getSettingsList();
            for(int i =0; i < data.size(); i++){
                AccountSettings pref = (AccountSettings)data.get(i);
                // Only settings with disableAccountsLoadingKey set are checked. A missing session
                // counts as disconnected.
                if(pref.getBoolean(AccountSettings.disableAccountsLoadingKey)){
                    TradingSession session = api.getBookFor(pref);
		            ConnectionState res = (session != null) ? session.getConnectionState() : ConnectionState.DISCONNECTED;
                    if(res == ConnectionState.CONNECTED){
				        return true;
				    }
                } 
            }
            return false;
        }
        return false;
    }
    
    /**
     * Null unless a non-PTS provider exists and the live account was created.
     */
    public DataSetAccess getLiveData(){
        Provisioning prov = Provisioning.getInstance();
        if(prov.hasNonPtsProvider()){
            if(liveMode != null){
                return liveMode.getLiveData();
            }else{
                return null;
            }
        }
        return null;
    }
    
    public MdpService getLiveSettings(){
        Provisioning prov = Provisioning.getInstance();
        if(prov.hasNonPtsProvider()){
            if(liveMode != null){
                return liveMode.getLiveFeed();
            }else{
                return null;
            }
        }
        return null;
    }
    
    public DomDataSource getLiveFeed(){
        Provisioning prov = Provisioning.getInstance();
        if(prov.hasNonPtsProvider()){
            if(liveMode != null){
                return liveMode.getLiveSource();
            }else{
                return null;
            }
        }
        return null;
    }

   /////////////		WRAPPER METHODS	////////////////
	
	/**
	  *  close this account
	  */
	public void closeAccount(AccountDescription account, TradingMode mode){
		AccountStatusManager stateManager = getAccountStatusManager(mode);
		if(stateManager != null){
			stateManager.unsubscribe(account);
		}
	}

	/**
	  *  reopen this account
	  */
	public void reopenAccount(AccountDescription account, TradingMode mode){
		AccountStatusManager stateManager = getAccountStatusManager(mode);
		if(stateManager != null){
			stateManager.subscribe(account);
		}
	}

	/**
	  *  start the order simulator over the contracts of this cursor
	  */
	public void subscribe(ContractCursor cursor){
		if(listeners != null){
			listeners.start(cursor);
		}
	}

	/**
	  *  stop the order simulator
	  */
	public void notifyObservers(){
		if(listeners != null){
			listeners.stop();
		}
	}
	
	 /**
     * get the working orders of the chosen accounts that are on the other side of the new order
     * @param account the new order's account; skipped unless the wash trade warning setting is on
     * @param invRec Invalid Conditions Message containing info of new order about to be placed
     * @param chosenAccountsList list of accounts user has chosen for this new order
     * @return ObjectListView orders that could cause wash trades
     */
    public ObjectListView getWashTradeOrders(AccountDescription account, MultiLegOrder invRec, ObjectListView chosenAccountsList, TradingMode mode){
        if(invRec != null && chosenAccountsList != null){
            Contract contract = invRec.getCurrentLegSecurity();
	        Side side = invRec.getCurrentLegInstrument();
	        ObjectList washTradeOrders = new ObjectList();
	        for(AccountDescription acctDesc : (Iterable<AccountDescription>) chosenAccountsList){
	            // The new order's own account is checked only when the wash trade warning setting
	            // is on.
	            if(acctDesc.equals(account)){
	                if(!(Boolean)OrderEntrySettings.getInstance().getValue("show wash trade warning")){
	                    continue;
	                }
	            }
				ObjectListView orders = getWorkingOrdersForContract(acctDesc, mode, contract);
	            for(CVSOrder order : (Iterable<CVSOrder>) orders){
	                // Keeps orders on the other side that are still working.
	                if(order.getBuySell() != side && OrderStatusHelper.isWorking(order)){
	                    washTradeOrders.add(order);
	                }
	            }
	        }
	        return washTradeOrders.getView();
	    }
    	// Returns null, not an empty list, when either input is null.
    	return null;
    }

    /**
     * return the features for this account. For a group, the features of the common
     * settings if all members share them, otherwise the merged features of all members.
     * @param account AccountDescription
     * @return AdapterFeatures
     */
    public AdapterFeatures getAccountRecord(AccountDescription account){
        if(account == null){
            return null;
        }
        // An account with its own settings uses only that session. A missing session then gives
        // null, even for a group.
        AccountSettings settings = account.getSettings();
        if(settings != null){
	    	TradingSession session = getBookFor(settings);
	    	if(session == null){
	    		return null;
	    	}
        	return session.getFeatures();
        }
        if(account instanceof AccountGroup2){
            AccountGroup2 grp = (AccountGroup2)account;
            boolean allSame = true;
            ObjectListView accounts = grp.getAccountList();
            for (AccountDescription acc : (Iterable<AccountDescription>) accounts) {
                // Until a member with settings is seen, the next member's settings become the
                // reference. Members without settings are skipped and do not break sameness.
                if(settings == null){
                    settings = acc.getSettings();
                    continue;
                }
                AccountSettings local = acc.getSettings();
                if(local == null){
                    continue;
                }
                if(!settings.equals(local)){
                    settings = null;
                    allSame = false;
                    break;
                }
			}
			// If all members share equal settings, that one session's features are used. A group
			// where no member has settings falls through to the merge.
			if(allSame && settings != null){
		    	TradingSession session = getBookFor(settings);
		    	if(session == null){
		    		return null;
		    	}
	        	return session.getFeatures();
			}
            //merge
            AdapterFeatures merge = new AdapterFeatures();
            for(AccountDescription acc : (Iterable<AccountDescription>) accounts) {
                TradingSession session = getBookFor(acc.getSettings());
            	if(session == null){
            		continue;
            	}
            	AdapterFeatures rec = session.getFeatures();
            	if(rec == null){
            		continue;
            	}
            	Enumeration keys = rec.keys();
            	while(keys.hasMoreElements()){
            		AttributeKey key = (AttributeKey) keys.nextElement();
            		boolean val = rec.getBoolean(key);
            		if(val){
            			merge.setBoolean(key, val);
            		}
            	}
			}
			return merge;
        }
        // A non-group account without settings has no features.
        return null;
    }

    public DisplayFeatures getOrderDetails(AccountSettings settings){
    	TradingSession session = getBookFor(settings);
    	// Without a session, the account's cached display features are used. Returns null if
    	// neither exists.
    	if(session == null){
    		// fall back to the cached display features of the account
    		Account acc = settings.getMode() == FeedSource.PTS ? paperMode : liveMode;
    		if(acc != null){
    			OrderEntryServers featuresCache = acc.getDisplayFeaturesCache();
    			if(featuresCache != null){
    				return featuresCache.getAdapterProperties(settings);
    			}
    		}
    		return null;
    	}
    	return session.getDisplayFeatures();
    }

    /**
     * does this account need a margin check - true for oak accounts, and
     * for cqg or qor accounts with the allowed fcms override feature
     * @param ref AccountSettings
     * @return boolean
     */
    public boolean requiresMarginCheck(AccountSettings ref){
        if(ref == null){
            return false;
        }
        FeedSource mode = ref.getMode();
        if(mode == null){
            return false;
        }
        if(mode == FeedSource.OAK){
            return true;
        }
        if(mode == FeedSource.CQG || mode == FeedSource.QOR){
            TradingSession session = getBookFor(ref);
            if(session == null){
                return false;
            }
            DisplayFeatures rec = session.getDisplayFeatures();
            if(rec == null){
                return false;
            }
            return rec.getString(DisplayFeatures.allowedFcmsOverride) != null;
        }
        return false;
    }
    
    /**
     * is an account parked rather than on the exchange?
     */
    public boolean isAccountParked(AccountDescription account){
        if(account == null){
            return false;
        }   
        // An account that is not trading is never parked.
        if(!account.isTrading()){
            return false;
        }
        // A group counts as parked only if every member allows PARKED at SERVER. A group without a
        // member list also counts as parked.
        if(account instanceof AccountGroup2){
			AccountGroup2 ag2 = (AccountGroup2)account;
			ObjectListView members = ag2.getAccountList();
			if(members != null){
			    for (AccountDescription desc : (Iterable<AccountDescription>) members) {
			        if(!isActionAllowed(null, desc, OrderFeature.PARKED, OrderOrigin.SERVER)){
			            return false;
			        }
			    }
			}
			return true;
        }
        AdapterFeatures rec = getAccountRecord(account);
        if(rec == null){
            return false;
        }
        return rec.isInstructionPairSupported(OrderFeature.PARKED, OrderOrigin.SERVER);
    }

    /**
     * does this account allow manual orders?
     * @return boolean
     */
    public boolean hasManualOrders(AccountDescription account){
        if(account == null){
            return false;
        }   
        // Groups never allow manual orders. Other accounts need isCare() and the MANUAL_ORDER
        // flag.
        if(account instanceof AccountGroup2){
	        return false;
        }
        if(!account.isCare()){
            return false;
        }
        AdapterFeatures rec = getAccountRecord(account);
        if(rec == null){
            return false;
        }
        return rec.hasFlag(ExecutionMode.MANUAL_ORDER);
    }

    /**
     * allow this order to be placed as an efp?
     * @return boolean
     */
    public boolean isEfpAllowed(AccountDescription account, Contract contract){
    	ContractFactory factory = ContractFactory.getInstance();
    	// A contract that is not a future is rejected. A null contract skips this check.
    	if(contract != null && factory != null){
    		if(!factory.isFuture(contract)){
    			return false;
    		}
    	}
        if(account == null || account instanceof AccountGroup2){
            return false;
        }   
        AdapterFeatures rec = getAccountRecord(account);
        if(rec == null){
            return false;
        }
        boolean retVal = rec.isInstructionPairSupported(OrderFeature.EFP, OrderOrigin.SERVER);
        if(retVal){
            // QOR accounts also need isEfp().
            if(account.getSource() == FeedSource.QOR){
                retVal = account.isEfp();
            }
        }
        return retVal;
    }

    /**
     * allow this order to be placed as an efr?
     * @return boolean
     */
    public boolean isEfrAllowed(AccountDescription account, Contract contract){
    	ContractFactory factory = ContractFactory.getInstance();
    	if(contract != null && factory != null){
    		if(!factory.isFuture(contract)){
    			return false;
    		}
    	}        
    	if(account == null || account instanceof AccountGroup2){
            return false;
        }
        AdapterFeatures rec = getAccountRecord(account);
        if(rec == null){
            return false;
        }
        boolean retVal = rec.isInstructionPairSupported(OrderFeature.EFR, OrderOrigin.SERVER);
        if(retVal){
            // QOR accounts need isEfp() here as well.
            if(account.getSource() == FeedSource.QOR){
                retVal = account.isEfp();
            }
        }
        return retVal;
    }

    /**
     * is enlt allowed for this account and contract?
     * @param ref AccountDescription
     * @return boolean
     */
    public boolean isEnltAllowed(AccountDescription ref, Contract contract){
        if(ref == null || ref instanceof AccountGroup2){
            return false;
        }
        AdapterFeatures rec = getAccountRecord(ref);
        if(rec == null){
            return false;
        }
        boolean retVal = rec.isInstructionPairSupported(OrderFeature.ENLT, OrderOrigin.SERVER);
        if(retVal){
            if(ref.getSource() == FeedSource.QOR){
                retVal = ref.isEfp();
            }
        }
        // Even when the feature allows ENLT, only contracts whose security short code is "BMD"
        // pass. A null contract fails.
        if(retVal){
            String exchange = (contract == null) ? null : contract.getInstrument().getShortCode();
            if(exchange != null){
                if(exchange.equals("BMD")){
                    return true;
                }
            }
            return false;
        }
        return retVal;
    }
    
    /**
     * give up enabled for this account?
     * @param contract Contract
     * @param ref AccountDescription
     * @return boolean
     */
    public boolean isGiveUpAllowed(Contract contract, AccountDescription ref){
        if(ref == null || ref instanceof AccountGroup2){
            return false;
        }
        AdapterFeatures rec = getAccountRecord(ref);
        if(rec == null){
            return false;
        }
	    return rec.isExecutionInstructionSupported(contract, OrderFeature.GIVE_UP, OrderOrigin.SERVER);
    }

    /**
     * is this feature allowed for this account and location?
     * @param ref AccountDescription
     * @param t OrderFeature
     * @param loc OrderOrigin
     * @return boolean
     */
    public boolean isActionAllowed(Contract contract, AccountDescription ref, OrderFeature t, OrderOrigin loc){
        if(ref == null){
            return false;
        }
        Account acc = (ref.getSource() == FeedSource.PTS) ? paperMode : liveMode;
        if(acc != null){
            return acc.isActionAllowed(contract, ref, t, loc);
        }
        return false;
    }
    
    /**
     * is this feature allowed for these settings for this location?
     * @param sets AccountSettings
     * @param t OrderFeature
     * @param loc OrderOrigin
     * @return boolean
     */
    public boolean isActionAllowed(AccountSettings sets, OrderFeature t, OrderOrigin loc){
        if(sets == null){
            return false;
        }
        Account acc = (sets.getMode() == FeedSource.PTS) ? paperMode : liveMode;
        if(acc != null){
            return acc.isActionAllowed(sets, t, loc);
        }
        return false;
    }

    /**
     * is this tif supported for this instrument for this account?
     * @param p TimeInForce
     * @return boolean
     */
    public boolean isTifSupported(Contract contract, AccountDescription ref, TimeInForce p, boolean currentTrading){
        if(ref == null){
            // Without an account every TIF passes, except that product type 39 accepts only DAY,
            // GTC, GTD, FAK and FOK.
            if(ProductConfig.getProductType() == 39){
                if((p != TimeInForce.DAY) && (p != TimeInForce.GTC) && (p != TimeInForce.GTD) && (p != TimeInForce.FAK) && (p != TimeInForce.FOK)){
                    return false; //reject here so OE view will show corresponding error dialog
                }	
            }
            return true;
        } else {
            // currentTrading true uses the live account and false the paper one.
            Account acc = currentTrading ? liveMode : paperMode;
            if(acc != null){
		        return acc.isTifSupported(contract, ref, p);
		    }
        }
        return false;
    }

    /**
     * is open/close supported for this account and contract? Only electronic
     * (or unspecified) trade types are supported; a group needs all its members
     * to support it.
     */
    public boolean isOpenCloseSupported(AccountDescription ref, Contract contract, TradeType source) {
        try {
        	if(ref == null || contract == null){
        		return false;
        	}
            if(source != null && source != TradeType.ELECTRONIC){
                return false;
            }
            // Each member is checked recursively with the same contract and trade type. An empty
            // member list gives true, and a missing list gives false.
            if(ref instanceof AccountGroup2){
	            AccountGroup2 ag2 = (AccountGroup2)ref;
	            ObjectListView members = ag2.getAccountList();
	            if(members != null){
	                for (AccountDescription desc : (Iterable<AccountDescription>) members) {
	                    if(!isOpenCloseSupported(desc, contract, source)){
	                        return false;
	                    }
	                }
	                return true;
	            }
	            return false;
	        }
            AdapterFeatures rec = getAccountRecord(ref);
            if(rec == null){
                return false;
            }
            return rec.isOpenClosePositionTypeSupportedFor(contract);
	    }catch(Throwable t){
	        // Any failure is reported and gives false.
	        ErrorReporter.report(t, this.getClass(), "CVSOrderEntryAPI.isOpenCloseSupportedByAccount(account, contract, session)");
	        return false;
	    }
	}
	
	/**
     * is this order type supported for this instrument for this account?
     * @param p OrderType
     */
    public boolean isOrderTypeSupported(Contract contract, AccountDescription ref, OrderType p, TradingMode currentTrading){
        if(ref == null){
             // Without an account every order type passes, except that product type 39 accepts
             // only LIMIT, MKT, STOP and STWL.
             if(ProductConfig.getProductType() == 39){
                if((p != OrderType.LIMIT) && (p != OrderType.MKT) && (p != OrderType.STOP) && (p != OrderType.STWL)){
                    return false; //reject here so OE view will show corresponding error dialog
                }
            }
            return true;
        }else{
	        // A null mode has no account, so the result is false.
	        Account acc = getAccountForMode(currentTrading);
	        if(acc != null){
			    return acc.isOrderTypeSupported(contract, ref, p);
		    }
        }
        return false;
    }

    public boolean isOrderTypeAllowed(AccountDescription ref, OrderType p, TradingMode currentTrading){
    	if (ref != null) {
    		FeedSource source = ref.getSource();
    		// Non-QOR sources go through isOrderTypeSupported without a contract. QOR uses the
    		// account's own allowed check.
    		if (source != FeedSource.QOR) {
    			return isOrderTypeSupported(null, ref, p, currentTrading);
    		} else {
	    		Account acc = getAccountForMode(currentTrading);
	    		if (acc != null) {
	                return acc.isOrderTypeAllowed(ref, p);
	    		}
    		}
    	} 
    	return false;
    }

    /**
     * can these order types be cancelled / modified?
     * @param ref AccountDescription
     * @param type OrderType
     * @return boolean
     */
    public boolean canCancelOrderType(AccountDescription ref, OrderType type, TradingMode currentTrading){
    	if (ref != null) {
    		FeedSource source = ref.getSource();
    		// Only QOR accounts can return true; every other source gives false.
    		if (source == FeedSource.QOR) {
        		Account acc = getAccountForMode(currentTrading);
        		if (acc != null) {
                    return acc.canCancelOrderType(ref, type);
        		}
    		}
    	} 
    	return false;
	}
    
    /**
     * can orders of this account be repriced?
     * @param ref AccountDescription
     * @return boolean
     */
    public boolean isRepriceable(AccountDescription ref){
        if(ref == null){
            return false;
        }
        // TEMP accounts are never repriceable.
        if(ref.getAccountType() == AccountType.TEMP){
            return false;
        }
        AdapterFeatures rec = getAccountRecord(ref);
        if(rec == null){
            return false;
        }
        return rec.isRepriceable();
    }

    /**
	  *  get the account for this trading mode
	  */
    public Account getAccountForMode(TradingMode mode){
        // Any mode other than LIVE or PAPER, including null, has no account.
        if(mode == TradingMode.LIVE){
            return  liveMode;
        }else if(mode == TradingMode.PAPER){
            return  paperMode;
        }
        return null;
    }

	/**
	  *  order book
	  */
    private OrdersManager getOrderBook(TradingMode mode){
		Account acc = getAccountForMode(mode);
        if(acc != null){
            return acc.getOrdersManager();
        }
        return null;
	}

	/**
	  *  positions book
	  */
    private PositionsManager getPositionsBook(TradingMode mode){
		Account acc = getAccountForMode(mode);
        if(acc != null){
            return acc.getPositionsManager();
        }
        return null;
	}

	/**
	  *  get the accounts manager
	  */
    private AccountsManager getAccountManager(TradingMode mode){
		Account acc = getAccountForMode(mode);
        if(acc != null){
            return acc.getAccountsManager();
        }
        return null;
	}

	/**
	  *  get the account status manager
	  */
	private AccountStatusManager getAccountStatusManager(TradingMode mode){
		Account acc = getAccountForMode(mode);
        if(acc != null){
            return acc.getAccountStatusManager();
        }
        return null;
	}

	/**
	  *  contingency manager
	  */
	private ContingenciesManager getContingencyManager(TradingMode mode){
		Account acc = getAccountForMode(mode);
        if(acc != null){
            return acc.getContingencyManager();
        }
        return null;
	}

	/**
	  *  add this event listener
	  */
    public void addEventListener(ExecutionListener l){
        // The listener is registered on the orders, contingencies and ledger of each existing
        // account. removeEventListener must mirror these three calls.
        if(liveMode != null){
            liveMode.getOrdersManager().addListener(l);
            liveMode.getContingencyManager().addListener(l);
            liveMode.getPositionLedger().addQuoteListener(l);
        }
        if(paperMode != null){
            paperMode.getOrdersManager().addListener(l);
            paperMode.getContingencyManager().addListener(l);
            paperMode.getPositionLedger().addQuoteListener(l);
        }
    }

	/**
	  *  remove this event listener
	  */
    public void removeEventListener(ExecutionListener l){
        if(liveMode != null){
            liveMode.getOrdersManager().removeListener(l);
            liveMode.getContingencyManager().removeListener(l);
            liveMode.getPositionLedger().removeQuoteListener(l);
        }
        if(paperMode != null){
            paperMode.getOrdersManager().removeListener(l);
            paperMode.getContingencyManager().removeListener(l);
            paperMode.getPositionLedger().removeQuoteListener(l);
        }
    }
    
    public QuoteModel findMarketData(Contract contract, boolean live){
		// Live books are searched before paper, and within each account orders, then
		// contingencies, then positions. The first non-null quote wins.
		QuoteModel md = null;
		if(liveMode != null){
			if(md == null){
				md = liveMode.getOrdersManager().getQuote(contract);
			}
			if(md == null){
				md = liveMode.getContingencyManager().getQuote(contract);
			}
			if(md == null){
				md = liveMode.getPositionsManager().getPositionSummary(contract);
			}
		}
		if(paperMode != null){
			if(md == null){
				md = paperMode.getOrdersManager().getQuote(contract);
			}
			if(md == null){
				md = paperMode.getContingencyManager().getQuote(contract);
			}
			if(md == null){
				md = paperMode.getPositionsManager().getPositionSummary(contract);
			}
		}
		return md;
	}

	public double getMarketPrice(Contract contract, boolean live){
		QuoteModel q = findMarketData(contract, live);
		if(q == null){
			// NaN means no quote was found.
			return Double.NaN;
		}
		return PriceResolver.getInstance().getPrice(q);
	}

    /**
     * market value of the order: the quote for a single leg, a fixed formula for
     * eho/ecl pairs, otherwise the quantity weighted sum of the leg prices
     */
    public double calculateProfitLoss(CVSOrder ord, boolean live){
		// A single leg uses the quote of the order's contract: "ls" first, then "st", then "ps",
		// whichever is the first one that is not NaN.
		if(ord.getLegCount() == 1){
			QuoteModel md = findMarketData(ord.getContract(), live);
			if(md == null){
				return Double.NaN;
			}
			double pl = md.getValueFor("ls");
			if(Double.isNaN(pl)){
				pl = md.getValueFor("st");
			}
			if(Double.isNaN(pl)){
				pl = md.getValueFor("ps");
			}
			return pl;
		}
        if (OrderEntryUtil.isEhoEclPairOrder(ord)) {

            try {
            // Leg 0 is taken as the ecl leg unless leg 1's symbol is "ecl" (in any case). Only
            // legs 0 and 1 are read.
            int ifirst = 0, isecond = 1;
            if (ord.getContract(1) == null) {
                return Double.NaN;    // broken order;
            } else if (ord.getContract(1).getInstrument().getSymbol().equalsIgnoreCase("ecl")) {
                ifirst = 1; isecond = 0;
            }
            double ecl_p1 = getMarketPrice(ord.getContract(ifirst), live);
            double eho_p1 = getMarketPrice(ord.getContract(isecond), live);
            // For example, eho 2.5 and ecl 80 give 42*2.5 - 80 = 25. A missing quote on either leg
            // makes the result NaN.
            return (42.0 * eho_p1) - ecl_p1;
	        } catch (Throwable t) {
	            ErrorReporter.report(t,getClass());
	            return Double.NaN;
	        }
        }
        // Both values pick the reference leg for the sign flip below. rank starts at
        // Integer.MAX_VALUE, so the first readable leg always sets it. greatestDecimals ends up as
        // the smallest month number among the legs of the earliest year, so the front leg is the reference.
        int greatestDecimals = 12;
		int rank = Integer.MAX_VALUE;
		double total = 0;
		int numerator = 0;
		try{
			for(int i = 0;i < ord.getLegCount();i++){
				int qty = ord.getTotalQty(i);
				// numerator becomes the gcd of all leg quantities. The gcd with 0 is the quantity
				// itself, and BigInteger.gcd is never negative. This makes the integer divisions
				// below exact: quantities 2 and 4 give 2, so the weights are 1 and 2.
				numerator = new BigInteger(Integer.toString(qty)).gcd(BigInteger.valueOf(numerator)).intValue();
				try{
					// A leg whose year or month cannot be read is only left out of the rank
					// choice. Its quantity has already gone into the gcd.
					Contract contract = ord.getContract(i);
					if(contract.getYearCode().getYear() < rank){
						rank = contract.getYearCode().getYear();
						greatestDecimals = contract.getPricing().getMonthNumber();
					}else if(contract.getYearCode().getYear()==rank && contract.getPricing().getMonthNumber()<greatestDecimals){
						greatestDecimals = contract.getPricing().getMonthNumber();
					}
				}catch(Exception e){

				}
			}
			// If every quantity is zero the gcd stays 0. Using 1 avoids dividing by zero, and
			// every weighted term is then 0.
			if(numerator == 0){
				numerator = 1;
			}
			// Buys add and sells subtract price times reduced quantity. For example, BUY 2 at 100
			// and SELL 4 at 48 give 1*100 - 2*48 = 4. A leg without a quote gives NaN, which makes
			// the whole total NaN.
			for(int i = 0;i < ord.getLegCount();i++){
				double prc = getMarketPrice(ord.getContract(i), live);
				if(ord.getBuySell(i) == Side.BUY){
					total += ord.getTotalQty(i) / numerator * prc;
				}else{
					total -= ord.getTotalQty(i) / numerator * prc;
				}
			}
			// If a leg with both the earliest year and the smallest month is a sell, the
			// total is negated. The break makes sure it is negated only once, even when several
			// such legs exist.
			for(int i = 0; i< ord.getLegCount(); i++){
				Contract contract = ord.getContract(i);
				if((greatestDecimals == contract.getPricing().getMonthNumber()) && (rank == contract.getYearCode().getYear())){
					if(ord.getBuySell(i) == Side.SELL){
						total *= -1;
						break;
					}
				}
			}
			if(ord.getLegCount() == 2){
				int precision = 0;
				Security sec1 = ord.getContract(0).getInstrument();
				Security sec2 = ord.getContract(1).getInstrument();
				// For two legs whose securities both have precision 1, a negative total is
				// returned as its absolute value.
				if ((sec1.getPrecision() == 1) && (sec2.getPrecision() == 1) && (Double.compare(total, 0.0) < 0)) {
				    return Math.abs(total);
	            }
	        }
			return total;
		}catch(Throwable t){
			return Double.NaN;
		}
	}

    /**
     * get the settlement value of this order
     * @param ord CVSOrder
     * @param live boolean
     * @return double
     */
    public double calculateSettlementValue(CVSOrder ord, boolean live){
        QuoteModel md = findMarketData(ord.getContract(), live);
        if(md == null){
            return Double.NaN;
        }
        // "st" is used first, and "ps" when it is NaN. Only the order's contract is used, not its
        // legs.
        double pl = md.getValueFor("st");
        if(Double.isNaN(pl)){
            pl = md.getValueFor("ps");
        }
        return pl;
    }

    /**
	  *  get the pl string for the order
	  */
    public String formatProfitLoss(CVSOrder ord, boolean live){
    	double pl = calculateProfitLoss(ord, live);
    	if(Double.isNaN(pl)){
    		// No value is formatted as an empty string.
    		return "";
    	}
        char pfi = OrderEntryUtil.getOrderPfi(ord);
        double denom = PriceCodec.getUnit(pfi);
        if(!Double.isNaN(denom)){
            pfi = PriceConverter.getDecimalPfi(pfi, denom);
        }
    	String bal = PriceConverter.formatValue(pl, pfi);
    	boolean allOptions = true;
    	boolean allProfits = true;
    	// The suffix is " P" when no leg has "ls" or "st", and " S" when no leg has "ls" but some
    	// leg has "st". There is no suffix when any leg has "ls".
    	for(int i = 0; i < ord.getLegCount(); i++){
    		QuoteModel md = findMarketData(ord.getContract(i), live);
    		if(!Double.isNaN(md.getValueFor("ls"))){
    			allOptions = false;
    			allProfits = false;
    		}else if(!Double.isNaN(md.getValueFor("st"))){
    			allOptions = false;
    		}
    	}
    	if(allOptions){
    		return bal + " P";
    	}
		if(allProfits){
			return bal + " S";
		}
    	return bal;
    }

    /**
	  *  get the settlement string for the order
	  */
    public String formatSettlementValue(CVSOrder ord, boolean live){
    	double settlement = calculateSettlementValue(ord, live);
    	if(Double.isNaN(settlement)){
    		return "";
    	}
        char pfi = OrderEntryUtil.getOrderPfi(ord);
        double denom = PriceCodec.getUnit(pfi);
        if(!Double.isNaN(denom)){
            pfi = PriceConverter.getDecimalPfi(pfi, denom);
        }
    	String bal = PriceConverter.formatValue(settlement, pfi);
    	boolean allOptions = true;
    	// The suffix is " P" when no leg has "st", otherwise " S".
    	for(int i = 0; i < ord.getLegCount(); i++){
    		QuoteModel md = findMarketData(ord.getContract(i), live);
    		if(md != null && !Double.isNaN(md.getValueFor("st"))){
    			allOptions = false;
    		}
    	}
    	if(allOptions){
    		return bal + " P";
    	}
    	return bal + " S";
    }

    /**
     * calculate the ticks between the order price and the market value
     * @param ord CVSOrder
     * @return int
     */
    public int calculateOrderTicks(CVSOrder ord, boolean live){
        try{
			// Only orders in an open exchange state get a tick count. A result of 0 also stands
			// for no price, no market value, or any error.
			if(!OrderStatusHelper.isWorkableOrPending(ord)){
				return	0;
			}
			double price = ord.getPrice();
			if(price == 0.0 || Double.isNaN(price)){
				return 0;
			}
			double profLoss = calculateProfitLoss(ord, live);
			if(profLoss == 0.0 || Double.isNaN(profLoss)){
				return 0;
			}
			double tickSize = Double.NaN;
			try{
				tickSize = ord.getContract().getTickSize();
			}catch(Throwable t){
			}
			// tickSize stays NaN if reading it throws, and Math.round(NaN) is 0, so the count is
			// then 0. For example, price 100.50, value 100.25 and tick 0.25 give 1. A price below
			// the market value gives a negative count.
			return (int)Math.round((price - profLoss) / tickSize);
		}catch(Throwable t){
		}
		return 0;
    }
    
    /**
	  *  zero out the books
	  */
    public void resetBooks(TradingMode mode){
        if(!FeatureGate.hasActiveAccount()){
            return;
        }
        if(mode == TradingMode.PAPER && paperMode != null){
        	// Only an online account is reset, orders before positions.
        	if(!isPaperActive()){
        		return;
        	}
    		paperMode.getOrdersManager().initialize();
    		paperMode.getPositionsManager().initialize();
        }else if(mode == TradingMode.LIVE && liveMode != null){
         	if(!isLiveOnline()){
         		return;
         	}
     		liveMode.getOrdersManager().initialize();
     		liveMode.getPositionsManager().initialize();
        }
    }

	/**
	  *  get orders
	  */
    public ObjectList	getPendingOrders(){
    	// Returns null, not an empty list, while live is offline.
    	if(!isLiveOnline()){
    		return null;
    	}
        ObjectList	orders = null;
        if(liveMode != null){
            ObjectList data = liveMode.getOrders();
            if(data != null){
	            OtherOrdersCollector cc = new OtherOrdersCollector(data.iterator());
	            orders = cc.getOtherOrders();
	            // The collected orders are taken before the source list is released.
	            data.release();
            }
        }
        return	orders;
    }

    /**
	  *  get orders
	  */
    public ObjectList	getWorkingOrdersList(){
    	if(!isLiveOnline()){
    		return null;
    	}
        ObjectList	orders = null;
        if(liveMode != null){
            ObjectList data = liveMode.getOrders();
            if(data != null){
	            ContraOrdersCollector cc = new ContraOrdersCollector(data.iterator());
	            orders = cc.getContraOrders();
	            data.release();
            }
        }
        return	orders;
    }

    /**
	  *  remove the orders for this key
	  */
    public void cancelOrdersForAccount(OrderKey key, String source){
    	// Live only, and only while live is online.
    	if(!isLiveOnline()){
    		return;
    	}
        if(liveMode != null){
            liveMode.removeOrderKey(key, source);
        }
    }

     /**
	  *  remove the spread orders for this key
	  */
    public void cancelOrdersForAccount(SpreadInfo key, String source){
    	if(!isLiveOnline()){
    		return;
    	}
        if(liveMode != null){
            liveMode.removeSpread(key, source);
        }
    }

    /**
     * get order book snapshot for account.
     * @param account account to get order book for
     * @return ObjectListView - order messages in a list
     */
    public ObjectListView getOrderBookSnapshot(MessageView account){
        if(account != null){
	        // The mode comes from the account, else from the controller. false asks for the book
	        // without history.
	        TradingMode mode = account.getSource();
	        if(mode == null){
	            mode = OrderEntryController.getInstance().getTradingMode();
	        }
	        if(TradingMode.LIVE == mode && liveMode != null){
                return liveMode.getOrderBookSnapshot(account, false);
            }
	        if(TradingMode.PAPER == mode && paperMode != null){
                return paperMode.getOrderBookSnapshot(account, false);
            }
        }
        return null;
    }

    /**
     * get order book snapshot for account with history.
     * @param account account to get order book for
     * @return ObjectListView - order messages in a list
     */
    public ObjectListView getOrderBookSnapshotWithHistory(MessageView account){
        if(account != null){
	        TradingMode mode = account.getSource();
	        if(mode == null){
	            mode = OrderEntryController.getInstance().getTradingMode();
	        }
	        if(TradingMode.LIVE == mode && liveMode != null){
                return liveMode.getOrderBookSnapshot(account, true);
            }
	        if(TradingMode.PAPER == mode && paperMode != null){
                return paperMode.getOrderBookSnapshot(account, true);
            }
        }
        return null;
    }

    /////////////		THE NAMES CALLERS USE	////////////////

    /**
     * the account (books and connections) of this trading mode; null for any other mode
     */
    public Account getBookForMode(TradingMode mode){
        return getAccountForMode(mode);
    }

    /**
     * the trading session of these account settings
     */
    public TradingSession getBookState(AccountSettings settings){
        return getBookFor(settings);
    }

    public boolean isLiveActive(){
        return isLiveOnline();
    }

    /**
     * the current account of the order entry controller
     */
    public AccountDescription getAccount(){
        return OrderEntryController.getInstance().getCurrentAccountState();
    }

    /**
     * The account of this id in the book of the current trading mode, or null.
     */
    public AccountDescription getAccount(String accountId){
        if(accountId == null){
            return null;
        }
        for(Object account : getAccountForRef(accountId, null)){
            if(account != null){
                return (AccountDescription) account;
            }
        }
        return null;
    }

    public MessageView getAccountKey(){
        return OrderEntryController.getInstance().getCurrentAccount();
    }

    public TradingMode getTradingMode(){
        return OrderEntryController.getInstance().getTradingMode();
    }

    /**
     * the action executor of the order entry
     */
    public ActionExecutor getDispatcher(){
        return getSession();
    }

    /**
     * the permission checker of the order actions, which the popup menus build their items from
     */
    public DefaultActionsController getMenuFactory(){
        return getOrdersManager();
    }

    /**
     * the active accounts of this mode
     */
    public ObjectListView getAccounts(TradingMode mode){
        return getCurrentOrders(mode);
    }

    public ObjectListView findAccounts(AccountSettings ref, TradingMode mode, AccountType... types){
        return getOrdersByType(ref, mode, types);
    }

    /**
     * the order of this account with this order id (its callers hand the id, not the key)
     */
    public CVSOrder getOrderEntry(MessageView account, TradingMode mode, String orderId){
        OrdersManager ordersManager = getOrderBook(mode);
        return ordersManager != null ? ordersManager.findOrder(account, orderId) : null;
    }

    public OrderContingency getOrderById(String groupKey, TradingMode mode){
        return getOrderForRecord(groupKey, mode);
    }

    /**
     * the contingencies of this account
     */
    public ObjectListView getOrdersForAccount(AccountDescription account, TradingMode mode){
        return getContingenciesFor(account, mode);
    }

    /**
     * is enlt allowed for this account and contract?
     */
    public boolean getOrdersForAccount(AccountDescription account, Contract contract){
        return isEnltAllowed(account, contract);
    }

    public ObjectListView getOrderForNetPosition(NetPosition pos, TradingMode mode){
        return getOrdersForPosition(pos, mode);
    }

    /**
     * the contingency already linked to this one, if any
     */
    public OrderContingency getLinkedContingency(OrderContingency oc, TradingMode mode){
        return getOrderForContingency(oc, mode);
    }

    public boolean isAccessibleFor(AccountDescription account, TradingMode mode){
        return isAccountLoaded(account, mode);
    }

    /**
     * is the account loaded in this mode with its connection online?
     */
    public boolean isAccountLive(AccountDescription account, TradingMode mode){
        if(account == null || !isAccountLoaded(account, mode)){
            return false;
        }
        TradingSession session = getBookFor(account.getSettings());
        return session != null && session.getConnectionState() == ConnectionState.CONNECTED;
    }

    /**
     * is the status of this account subscribed (see closeAccount and reopenAccount)?
     */
    public boolean isAccountOpen(AccountDescription account, TradingMode mode){
        AccountStatusManager stateManager = getAccountStatusManager(mode);
        return stateManager != null && stateManager.isSubscribed(account);
    }

    /**
     * is no data of this account left in the account cache (see clearAccount)?
     */
    public boolean isAccountClear(AccountDescription account, TradingMode mode){
        Account acc = getAccountForMode(mode);
        return account == null || acc == null || !acc.getAccountCache().isCached(account);
    }

    /**
     * may the advanced (contingency) view of the order preview be used for this account?
     */
    public boolean isAdvancedAllowed(AccountDescription account){
        return account != null && account.canTrade() && isContingentEnabled();
    }

    public boolean supportsEfp(AccountDescription account, Contract contract){
        return isEfpAllowed(account, contract);
    }

    public boolean supportsEnlt(AccountDescription account, Contract contract){
        return isEnltAllowed(account, contract);
    }

    public boolean isActionAllowedForOrder(AccountSettings sets, OrderFeature t, OrderOrigin loc){
        return isActionAllowed(sets, t, loc);
    }

    public QuoteModel getQuote(Contract contract, boolean live){
        return findMarketData(contract, live);
    }

    public double getPrice(Contract contract, boolean live){
        return getMarketPrice(contract, live);
    }

    /**
     * decline this contra order
     */
    public void declineOrder(OrderKey key, String source){
        cancelOrdersForAccount(key, source);
    }

    public void cancelAllOrders(OrderKey key, String source){
        cancelOrdersForAccount(key, source);
    }

    /**
     * listen to the order, account and contingency events of both accounts
     */
    public void addEventListener(DispatcherListener l){
        addListener(l);
    }

    public void removeEventListener(DispatcherListener l){
        removeListener(l);
    }

    public void addObserver(DispatcherListener l){
        addListener(l);
    }

    public void removeObserver(DispatcherListener l){
        removeListener(l);
    }

    public void addAccountListener(DispatcherListener l){
        addStateListener(l);
    }

    public void removeAccountListener(DispatcherListener l){
        removeStateListener(l);
    }
}
