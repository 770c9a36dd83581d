/*
 * Holds one underlying's option contracts and, while active, a greeks subscription that reprices
 * all its quotes under the what-if settings. setSettings and setVisible store state and post a
 * RefreshPageTask to the "OPT" context. refresh then derives the active flag and, on each
 * transition, registers or unregisters quotes with the ServerAPI quote handler and notifies
 * listeners. recalculate, called off the event thread, recalculates the subscription and passes
 * every GreeksModel to an Owner created with this page. release posts a ReleasePageTask that runs
 * cleanup.
 */
package CVS.whatif;

import CVS.LifecycleObject;
import CVS.cache.ContractCode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.OptionType;
import CVS.contract.ContractDetails;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.ui.options.GreeksSettings;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.DebugLogger;
import CVS.util.UpdateConsumer;
import CVS.ui.options.whatif.GreeksSelection;
import CVS.util.Owner;
import CVS.util.SwingUtils;

import java.util.Hashtable;

/**
 * the page represents one page with mutual prices shift for all quotes.
 */
public class WhatIfPage extends LifecycleObject implements UpdateConsumer {
  /**
   * notifyListeners sends these listeners onStateChanged, and setOptions and setPricing send them
   * onConfigChanged.
   */
  private ObjectList listeners;
  /**
   * One-entry cache of the last findQuote result; its key is compared by reference, so an equal
   * but distinct ContractCode misses it.
   */
  private QuoteLookup lookupCache;
  /**
   * Set only by refresh; true needs enabled settings, a visible page and at least one non-neutral
   * pricing parameter.
   */
  private boolean active;
  private boolean visible;
  /**
   * Gates only onStateChanged, not onConfigChanged.
   */
  private boolean notificationsEnabled;
  private WhatIfOptions options;
  private WhatIfConfig settings;
  private PageKey pageKey;
  private ObjectList securities;
  private PositionGreeks subscription;
  /**
   * Puts keyed by ContractCode; this map and secondaryQuotes are null while the page is inactive.
   */
  private Hashtable primaryQuotes;
  private Hashtable secondaryQuotes;  
  /**
   * Every GreeksModel, puts first; unregisterQuotes releases each one.
   */
  private ObjectList quotes;
  /**
   * addQuote merges each model's flags into this selection, and recalculate clears them.
   */
  private ActivationContingency quoteList;
  private Owner updater;
  private GreeksSettings pricing;

  
  /**
   * Creates new page for given securities.
   *
   * @param securities the list of options of the underlying security 
   */
  WhatIfPage(PageKey key, ObjectListView securities) {
    this.pageKey = key;
    this.lookupCache = new QuoteLookup(this);
    this.securities = new ObjectList(securities.size());
    this.securities.addAll(securities);
    this.listeners = new ObjectList(1);
    this.notificationsEnabled = true;
    this.quoteList = new ActivationContingency();    
  }
  
  //**************************************************************************//
  //                               Interface/SELF                             //
  //**************************************************************************//
  
  /**
   * Retrieves key of this page.
   */
  public PageKey getPageKey() {
    return pageKey;
  }
  
  @Override
  public void release() {
    // Same guard as setSettings and setVisible; start2 runs at once while the teardown itself is
    // deferred.
    if (isStarted() || isReleased2()) {
      return;
    }
    start2();
    scheduleRelease();
  }

  private void scheduleRelease() {
    // Cleanup runs as a task on the "OPT" context, which also runs refresh, not on the caller's
    // thread.
    ContextRegistry.getOrCreateInstance().getContext("OPT").post(new ReleasePageTask(this));
  }

  /**
   * Cleanups all resources, forces passive mode.
   */
  final void cleanup() {    
    listeners.release();
    // Only an active page holds registrations, and they must be dropped before securities is
    // released because unregisterQuotes walks securities.
    if (active) {
      active = false;
      unregisterQuotes();
    }
    securities.release();
    pricing = null;
    lookupCache = null;
    super.release();
  }
  
  /**
   * Retrieves a view of the underlying contracts/options.
   *
   * @return the view of underlying contracts/options
   */
  public ObjectListView snapshotSecurities() {
    return securities.getView();
  }
  
  /**
   * Updates view with new settings.
   *
   * @param settings the settings data
   */
  public void setSettings(WhatIfConfig settings) {    
    if (isStarted() || isReleased2()) {
      return;
    }
    this.settings = settings;
    scheduleUpdate();
  }

  private void scheduleUpdate() {
    ContextRegistry.getOrCreateInstance().getContext("OPT").post(new RefreshPageTask(this));
  }

  /**
   * Force recalculate active state with current settings.
   */
  final void refresh() {
    boolean prevActive = active;
    // Null settings mean inactive; enabled settings on a hidden page also give false.
    active = settings == null ? false : settings.isEnabled() && visible; // no settings === no visual, means no subscription
    // When all six parameters are neutral (no model, DTE 0, ROI by expiration date, volatility 0,
    // current option price, underlying shift 0), pricing is unchanged, so the page stays inactive.
    if (active && settings.getModel() == null 
      && settings.getDteShift() == 0 
      && settings.getRoiType() == RoiType.FUNCTION_OF_EXPIRATION_DATE
      && settings.getVolatilityShift() == 0
      && settings.getOptionsType() == OptionsPriceType.USE_CURRENT_PRICE
      && settings.getUnderlyingShift() == 0) {
      // no changes in price calculation, nothing to display
      active = false;
    }
    // update subscription
    if (active) {
      // Quotes are registered only on the inactive-to-active transition; an already active page
      // just pushes its current state into the subscription, and listeners are notified on each
      // such refresh.
      if (!prevActive) {
        registerQuotes();
      }
      updateSubscription();
      notifyListeners();
    } else if (!active && prevActive) {
      // Only the active-to-inactive transition unregisters; a page that stays inactive does
      // nothing and notifies no one.
      unregisterQuotes();
      notifyListeners();
    }
  }

  private void updateSubscription()
  {
    if (subscription != null) {
      subscription.setAdjustment(options);
      subscription.setWhatIfState(settings);
      subscription.setPricingMode(pricing);
    }
  }
  
  private void registerQuotes() {
    ConsoleLogger.println("AO-WI: register quotes for " + pageKey.getSecurity() + "{" + pageKey.getQuoteSource() + "}");
    // register underlying
    ServerAPI apiLayer = ServerAPI.getInstance();
    Contract underlying = pageKey.getSecurity();
    // Given back with releaseQuote when the quotes are unregistered.
    QuoteModel underlyingModel = apiLayer.getQuoteHandler().findQuote(underlying, BidAskMode.NO_BID_ASK);
    // register options
    ObjectList symbols = new ObjectList(securities.size());
    for(int i = 0; i < securities.size(); i++) {
      symbols.add((Contract)securities.get(i));
    }
    ObjectListView optionModels = apiLayer.getQuoteHandler().fetchQuotes(symbols.getView(), BidAskMode.NO_BID_ASK);
    symbols.release();
    // initialize subscription
    subscription = new PositionGreeks(underlyingModel, optionModels);
    subscription.setAdjustment(options); 
    subscription.setWhatIfState(settings);
    subscription.setPricingMode(pricing);
    // restructure storage
    primaryQuotes = new Hashtable(securities.size() / 2 + 5);
    secondaryQuotes = new Hashtable(securities.size() / 2 + 5);
    for(int i = 0; i < optionModels.size(); i++) {
      QuoteModel security = (QuoteModel)optionModels.get(i);
      ContractDetails contract = (ContractDetails)security.getUnderlying();
      // Keys come from each quote's contract code and timestamp.
      ContractCode key = new ContractCode(contract.getCode(), contract.getTimestamp());
      GreeksModel model =  new GreeksModel(key, contract.getOptionType(), security);
      // Side P goes to primaryQuotes; every other option type goes to secondaryQuotes.
      if (contract.getOptionType() == OptionType.P) {
        primaryQuotes.put(key, model);
      } else {
        secondaryQuotes.put(key, model);
      }
    }
    // construct queue
    quotes = new ObjectList(primaryQuotes.size() + secondaryQuotes.size());
    // Order within each group follows Hashtable iteration and is unspecified.
    quotes.addAll(primaryQuotes.values().iterator());
    quotes.addAll(secondaryQuotes.values().iterator());
    updater = new Owner(pageKey.toString(), this);
  }
  
  private void unregisterQuotes() {
    updater.release();    
    ConsoleLogger.println("AO-WI: unregister quotes for " + pageKey.getSecurity() + "{" + pageKey.getQuoteSource() + "}");
    if (quotes != null) {
      for(int i = 0; i < quotes.size(); i++) {
        GreeksModel model = (GreeksModel)quotes.get(i);
        model.release();
      }      
      quotes.release();
      quotes = null;
    }
    if (secondaryQuotes != null) {
      secondaryQuotes.clear();
      secondaryQuotes = null;
    }
    if (primaryQuotes != null) {
      primaryQuotes.clear();
      primaryQuotes = null;
    }
    // Keeps findQuote from returning a model released above.
    lookupCache.key = null;
    lookupCache.side = null;
    lookupCache.quote = null;
    if (subscription != null) {
      subscription.release();
      subscription = null;
    }
    // Built by the same loop as in registerQuotes, so the same contracts are unregistered.
    ObjectList symbols = new ObjectList(securities.size());
    for(int i = 0; i < securities.size(); i++) {
      symbols.add((Contract)securities.get(i));
    }
    ServerAPI apiLayer = ServerAPI.getInstance();
    apiLayer.getQuoteHandler().unregisterQuotes(symbols.getView(), BidAskMode.NO_BID_ASK);
    symbols.release();
    Contract underlying = pageKey.getSecurity();
    apiLayer.getQuoteHandler().releaseQuote(underlying, BidAskMode.NO_BID_ASK);
  }
  
  /**
   * Finds quote model instance for given option specification.
   *
   * @param key the option key 
   * @param side the option side
   * @return the quote model or <code>null</code>
   */
  public GreeksModel findQuote(ContractCode key, OptionType side) {
    // A null key or an inactive page gives null and leaves the cache alone.
    if (!active || key == null) {
      return null;
    }
    // Hits only when the same key instance and the same side are asked for twice in a row.
    if (lookupCache.key == key && lookupCache.side == side) {
      return lookupCache.quote;
    }
    // P reads primaryQuotes; any other side, null included, reads secondaryQuotes. Misses are
    // cached too, so a repeated miss returns the cached null.
    if (side == OptionType.P) {
      if (primaryQuotes == null) {
        return null;
      }
      GreeksModel model = (GreeksModel) primaryQuotes.get(key);
      lookupCache.key = key;
      lookupCache.side = side;
      lookupCache.quote = model;
      return model;
    } else if (secondaryQuotes != null) {
      GreeksModel model  = (GreeksModel) secondaryQuotes.get(key);
      lookupCache.key = key;
      lookupCache.side = side;
      lookupCache.quote = model;
      return model;
    }
    return null;
  }
  
  /**
   * Adds quote model instance for each subscription event.
   *
   * @param model the quote model 
   */
  public void addQuote(GreeksModel model) {
    // Updates the model's greeks from the current subscription before merging its flags.
    model.updateGreeks(subscription);
    quoteList.mergeFlags(model);
  }
  
  /**
   * Updates quote models state.
   */
  public void recalculate() {    
    if (!active) {
      // nothing to recalculate, inactive
      return;
    }
    // Must run off the Swing event thread; a call made on it returns silently.
    if (SwingUtils.isOnEventThread()) {
      // shouldn't use on WT
      return;
    }
    long start = System.currentTimeMillis();
    if (subscription != null) {
      subscription.recalculate();
    }
    long sharedEnd = System.currentTimeMillis();
    // Flags are cleared before the quotes reach updater, so any flags left come only from addQuote
    // calls made after this point.
    quoteList.clearFlags();
    // Read once, so the null check and the update see the same list.
    ObjectList quotes = this.quotes;
    if (quotes != null) {
      updater.update(quotes.getView());
    } 
    long end = System.currentTimeMillis();
    // Logs slow passes only: 80 ms shared and 130 ms total log "shared=80ms, total=130ms", while
    // 90 ms total logs nothing.
    if (end - start > 100L) {
      DebugLogger.archiveLog("AO-WI: shared="+(sharedEnd-start)+"ms, total="+(end-start)+"ms");
    }
  }
  
  public void onActivate() {
  }
  
  public void onDeactivate() {
  }
  
  //**************************************************************************//
  //                               Interface/View                             //
  //**************************************************************************//
  
  /**
   * Retrieves collection of quotes for the page.
   *
   * @return the quotes collection
   */
  public GreeksSelection getQuoteList() {
    return quoteList;
  }

  //**************************************************************************//
  //                               Interface/State                            //
  //**************************************************************************//
  
  public double getPrice() {
    // While subscribed, returns the subscription's base volatility rather than a quote price.
    if (subscription != null) {
      return subscription.getBaseVolatility();
    }
    // Otherwise prices the contract a quarter of the way into the list: 40 contracts use index 10,
    // and a null entry gives NaN.
    ContractDetails contract = (ContractDetails)securities.get(securities.size() >> 2);
    if (contract != null) {
      return QuotePriceCalculator.getInstance().getPrice(contract);
    }
    return Double.NaN;
  } 
  
  /**
   * Checks if the page is in active state.
   * The 'active' state depends on the page visibility and current settings.
   * @see #setVisible(boolean)
   * @return <code>true</code> is active 
   */
  public boolean isActive() {
    return active;
  }
  
  /**
   * Sets visibility of the page.
   *
   * @param visible the page visibility flag 
   */
  public void setVisible(boolean visible) {
    if (isStarted() || isReleased2()) {
      return;
    }
    if (this.visible == visible) {
      return;
    }
    this.visible = visible;
    // The active state changes only when the posted refresh runs.
    scheduleUpdate();
  }
  
  public void addListener(PageListener listener) {
    listeners.add(listener);
  }

  public void removeListener(PageListener listener) {
    listeners.removeIdentity(listener);
  }

  private void notifyListeners() {
    if (!notificationsEnabled) {
      return;
    }
    for(int i = 0; i < listeners.size(); i++) {
      PageListener listener = (PageListener)listeners.get(i);
      listener.onStateChanged(this);
    }
  }

  //  *********************************  CONFIG  ********************************** //
  
  public void enableNotifications() {
    notificationsEnabled = true;    
  }

  public void disableNotifications() {
    notificationsEnabled = false;    
  }
  
  //**************************************************************************//
  //                               State Listener                             //
  //**************************************************************************//
  
  public void setOptions(boolean forwardDated, boolean expireInMonth, boolean settlement) {
    // The options are kept for a later registerQuotes, pushed to a live subscription, and
    // announced by onConfigChanged even when notifications are disabled.
    options = new WhatIfOptions(forwardDated, expireInMonth, settlement);
    if (subscription != null) {
      subscription.setAdjustment(options);
    }
    for(int i = 0; i < listeners.size(); i++) {
      PageListener listener = (PageListener)listeners.get(i);
      listener.onConfigChanged(this);
    }
  }
  
  public void setPricing(GreeksSettings pricing) {
    // Handled like setOptions: stored, pushed to a live subscription and announced.
    this.pricing = pricing;
    if (subscription != null) {
      subscription.setPricingMode(pricing);
    }
    for(int i = 0; i < listeners.size(); i++) {
      PageListener listener = (PageListener)listeners.get(i);
      listener.onConfigChanged(this);
    }
  }
  
  //**************************************************************************//
  //                               Interface/ItemConsumer                     //
  //**************************************************************************//

  /**
   * Adds the given quote model to this page.
   *
   * @param pointer the quote model
   */
  @Override
  public void accept(Object pointer) {
    // An item that is not a GreeksModel fails this cast with ClassCastException.
    GreeksModel model = (GreeksModel)pointer;
    addQuote(model);
  }
}
