/*
 * Keeps the application's single table of conditional orders, keyed by order label, and the list
 * of hits recorded when their triggers fire. Orders enter and leave through onAdded, onRemoved and
 * onReplaced, which update the table, register enabled orders with the event tracker, pass the
 * change to three kinds of listeners and set a dirty flag. Repeating timer tasks later write dirty
 * orders and hits to XML through the service locator. initialize must run first: it builds the
 * instance, which starts the timers, then loads saved orders and hits, archiving older hits to
 * numbered history files. checkOEAvailability wires in the order-entry API's events once that API
 * exists, and checkAdapterConnection reports connection state to hit listeners.
 */
package CVS.conditionalorders;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.chart.PriceBar;
import CVS.chartmonitor.Element2;
import CVS.chartmonitor.FileUtils;
import CVS.chartmonitor.ComponentsContingency;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.Security;
import CVS.dom.connection.TradingSession;
import CVS.i18n.Messages;
import CVS.order.ConnectionState;
import CVS.order.TradingMode;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry3.IdGenerator;
import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.schedule.TradingState;
import CVS.util.ContextRegistry;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.ScreenHelper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Receives its own add, remove and replace events as a ConditionalOrderListener, so these
 * callbacks are how orders enter the table; each event is also passed on to the registered
 * listeners.
 */
public class ConditionalOrdersManager implements ConditionalOrderListener {

  /**
   * volatile so the unsynchronized null checks in initialize and getInstance see a fully
   * constructed instance; null before initialize and after destroy.
   */
  private static volatile ConditionalOrdersManager instance = null;

  /**
   * Maps each order's ConditionOrderLabel to the order; a second order with the same label
   * replaces the first. Iterations lock on this table, the same monitor Hashtable's own methods
   * use.
   */
  private Hashtable conditionalOrders;
  /**
   * ConditionalOrderListener instances told of every add, remove and replace, including the
   * sessionListener the constructor adds.
   */
  private ObjectList listeners;
  /**
   * Hits kept in memory and written to Hit_descriptor.xml; at load, once more than 100 are read,
   * all but the last 50 are moved to recentHits.
   */
  private ObjectList hitDescriptors;
  /**
   * Orders are registered here by label; its state right after a registration tells whether an
   * order can still fire.
   */
  Element2 eventTracker;
  /**
   * StringCallback listeners given the chart name of any order that is added, removed, replaced or
   * re-registered.
   */
  private ObjectList orderListeners;
  /**
   * OrderListener instances told when an order triggers (onOrderAdded) and when that trigger is
   * consumed (onOrderRemoved).
   */
  private ObjectList triggerListeners;
  /**
   * Handler passed to eventTracker with each enabled order's label.
   */
  TriggerHandler triggerHandler;
  private RestartAction sessionStatusTask;
  private StopAction saveOrdersTask;
  private PauseAction saveHitsTask;

  /**
   * Set by every order change; saveOrdersIfDirty writes Conditional_orders.xml and clears it.
   */
  private boolean ordersDirty = false;
  /**
   * Set alongside ordersDirty and also by saveConditionalOrders; nothing here clears it.
   */
  private boolean changed = false;
  /**
   * Panel whose font refreshFont updates; null when none is set.
   */
  ConditionalOrdersPanel orderPanel = null;
  private IdGenerator idSequence;
  /**
   * Set when the session-end or logout check disables an order.
   */
  boolean anyDisabled = false;

  /**
   * if hit descriptor was added, then the saveHitsTask will kick off and
   * save the hit descriptors and reset the hitsDirty flag.
   */
  private boolean hitsDirty = false;

  /**
   * Number of hits read at load; only the loader changes it.
   */
  private int hitCount = 0;
  /**
   * Hits moved out of hitDescriptors at load, written together as one archive file.
   */
  ObjectList recentHits;
  /**
   * Names of the archived hit files, read from and written back to config_hits.xml.
   */
  ObjectList historyFiles;

  /**
   * False until loadOrdersFromXml finishes; decides whether onAdded collects expiry text or shows
   * it at once.
   */
  private boolean loaded = false;
  /**
   * Collects expiry text for orders found expired while loading, so one message covers them all;
   * set to null once loading ends.
   */
  private StringBuffer expiryMessage;

  private SessionListener sessionListener;
  private ObjectList hitListeners;

  private ResetAction oeAvailabilityTask;
  private RefreshOnEventListener apiListener;

  /**
   * Double-checked locking creates the instance once; the loads run only in the thread that
   * created it, outside the class lock.
   */
  public static void initialize() {
    if (instance == null) {
      boolean created = false;
      synchronized (ConditionalOrdersManager.class) {
        if (instance == null) {
          instance = new ConditionalOrdersManager();
          created = true;
        }
      }
      if (created) {
        // Orders load before hits; both rely on fields the constructor has already set up.
        instance.loadConditionalOrders();
        instance.loadHitDescriptors();
      }
    }
  }

  /**
   * Hooks one shared listener into the API and, if present, the controller, then reports the
   * current connection state at once instead of waiting for an event.
   */
  private void registerApiListener() {
    OrderEntryAPI oeApi = OrderEntryAPI.getInstance();
    if (oeApi != null) {
      apiListener = new RefreshOnEventListener(this);
      oeApi.addEventListener(apiListener);
      OrderEntryController controller = OrderEntryController.getInstance();
      if (controller != null)
        controller.addListener(apiListener);
      checkAdapterConnection();
    }
  }

  public static ConditionalOrdersManager getInstance() {
    return instance;
  }

  /**
   * Saves pending changes and stops the timers before dropping the instance; a later initialize
   * builds and loads a fresh one.
   */
  public static void destroy() {
    if (instance != null) {
      instance.dispose();
      instance = null;
    }
  }

  private ConditionalOrdersManager() {
    eventTracker = new Element2();
    conditionalOrders = new Hashtable();
    triggerHandler = new TriggerHandler(this);
    listeners = new ObjectList();
    orderListeners = new ObjectList(1);
    triggerListeners = new ObjectList(1);
    hitDescriptors = new ObjectList();
    recentHits = new ObjectList();
    historyFiles = new ObjectList();
    hitListeners = new ObjectList(1);

    sessionListener = new SessionListener(this);
    // The manager's own events reach sessionListener through the same listeners list as outside
    // listeners.
    addListener(sessionListener); // listen to self

    oeAvailabilityTask = new ResetAction(this);
    // Polls every 100 ms starting after 100 ms; checkOEAvailability cancels this task and clears
    // the field once the order-entry API exists.
    TimerRegistry.getInstance().getGroup("ConditionalOrder")
        .attachRepeating(oeAvailabilityTask, 100L, 100L);

    this.sessionStatusTask = new RestartAction(this);
    // Session status and hit saving each fire immediately and then every 60 s. Order saving first
    // fires after 60 s and then every 60 s.
    TimerRegistry.getInstance().getGroup("Session Status")
        .attachRepeating(sessionStatusTask, 0L, 60000L);

    this.saveOrdersTask = new StopAction(this);
    TimerRegistry.getInstance().getGroup("Save conditional orders")
        .attachRepeating(saveOrdersTask, 60000L, 60000L);

    this.saveHitsTask = new PauseAction(this);
    TimerRegistry.getInstance().getGroup("Save hit descriptor")
        .attachRepeating(saveHitsTask, 0L, 60000L);

    // Sequence for orders that arrive without an id; onAdded passes every id, loaded or generated,
    // to it.
    this.idSequence = new IdGenerator("0", 1);

    this.expiryMessage = new StringBuffer();
  }

  /**
   * Logout-expiring orders are disabled first so that a save which follows writes them disabled.
   * Pending orders and hits are then saved, listeners detached, timers cancelled and collections
   * emptied.
   */
  private void dispose() {
    disableOrdersAtLogout();
    if (ordersDirty) {
      saveConditionalOrders();
      ordersDirty = false;
    }
    if (hitsDirty) {
      saveHitDescriptors();
      hitsDirty = false;
    }
    OrderEntryController controller = OrderEntryController.getInstance();
    if (controller != null) controller.removeListener(apiListener);
    OrderEntryAPI oeApi = OrderEntryAPI.getInstance();
    if (oeApi != null) oeApi.removeEventListener(apiListener);
    apiListener = null;
    conditionalOrders.clear();
    orderListeners.clear();
    triggerListeners.clear();

    sessionStatusTask.cancelSafely();
    saveOrdersTask.cancelSafely();
    saveHitsTask.cancelSafely();
    // Null when checkOEAvailability has already cancelled it.
    if (oeAvailabilityTask != null) {
      oeAvailabilityTask.cancelSafely();
      oeAvailabilityTask = null;
    }
    removeListener(sessionListener);

    expiryMessage = null;
    orderPanel = null;

    hitDescriptors.clear();
    historyFiles.clear();
    recentHits.clear();
  }

  public void addListener(ConditionalOrderListener listener) {
    listeners.add(listener);
  }

  public void removeListener(ConditionalOrderListener listener) {
    listeners.remove(listener);
  }

  /**
   * Order of work: fix the id, store under the label, tell listeners, register with the event
   * tracker, then tell chart-name listeners and mark dirty. A null order is ignored.
   */
  @Override
  public void onAdded(ConditionalOrder conditionalOrder) {
    if (conditionalOrder == null) return;
    int idx = -1;
    Vector collects = new Vector(1);
    String id = conditionalOrder.getConditionalOrderId();
    // A missing id, or the literal text "null", gets a fresh id from the sequence; a given id is
    // kept and passed to the sequence.
    if (id == null || id.equals("null")) {
      String newId = idSequence.next();
      idx = collects.indexOf(newId);
      if (idx == -1) {
        idSequence.updateFrom(newId);
        collects.add(newId);
      } else {
        newId = idSequence.next();
        idSequence.updateFrom(newId);
        collects.add(newId);
      }
      conditionalOrder.setConditionalOrderId(newId);
    } else {
      idSequence.updateFrom(id);
      collects.add(id);
    }
    // An order whose label is already present replaces the stored one without notice.
    ConditionOrderLabel key = conditionalOrder.getOrderLabel();
    conditionalOrders.put(key, conditionalOrder);

    // Each listener call is guarded so one failing listener does not stop the rest; failures go to
    // ErrorReporter.
    for (int i = 0; i < listeners.size(); i++) {
      ConditionalOrderListener cl = (ConditionalOrderListener)listeners.get(i);
      try {
        cl.onAdded(conditionalOrder);
      } catch (Exception ex) {
        ErrorReporter.report(
            ex,
            getClass(),
            "Charts/ConditionalOrders/ConditionalOrdersManager - addConditionalOrder");
      }
    }
    if (conditionalOrder.isEnabled()) {
      eventTracker.register(key, triggerHandler);
      // EXPIRED or NOT_AVAILABLE after registering means the order cannot fire, so it ends up
      // disabled either way.
      if (eventTracker.getState() == ComponentsContingency.EXPIRED
          || eventTracker.getState() == ComponentsContingency.NOT_AVAILABLE) {
        // During load the text is collected: the header goes in once, with the first such order,
        // then one line per order with id, account, definition, description and rule expression.
        if (!loaded) {
          if (expiryMessage != null) {
            if (expiryMessage.length() <= 0) expiryMessage.append(Messages.getMessage(
                "OrderEntry", "id_cond_orders_expired_or_not_available"));
            expiryMessage.append("\n");
            expiryMessage.append(Messages.getMessage("OrderEntry",
                "id_cond_order"));
            expiryMessage.append(" (" + conditionalOrder.getConditionalOrderId() + ") ");
            expiryMessage.append("[");
            expiryMessage.append(String.valueOf(conditionalOrder.getAccount())
                + " , "
                + conditionalOrder.getOrderDefinition()
                + " , " + conditionalOrder.getDescription() + " , "
                + conditionalOrder.getRule().toExpression());
            expiryMessage.append("]");
          }
        } else {
          // Already loaded, so the message can be shown directly.
          showExpiryMessage(buildTriggerMessage(conditionalOrder));
        }
        // It is final in this case, mark it as disabled.
        conditionalOrder.setEnabled(false);
      }
    }
    for (Iterator j = orderListeners.iterator(); j.hasNext();) {
      StringCallback nl = (StringCallback)j.next();
      try {
        nl.accept(conditionalOrder.getChartName());
      } catch (Exception ex) {
        ErrorReporter.report(ex, getClass(),
            "notify iListener when conditionalOrder added");
      }
    }
    // Set even for orders just loaded; loadOrdersFromXml clears ordersDirty afterwards when no
    // loaded order was disabled.
    changed = true;
    ordersDirty = true;
  }

  /**
   * Removes by label and notifies listeners; a null order is ignored.
   */
  @Override
  public void onRemoved(ConditionalOrder conditionalOrder) {
    if (conditionalOrder == null) return;
    ConditionOrderLabel key = conditionalOrder.getOrderLabel();
    conditionalOrders.remove(key);
    // With no orders left the id sequence is reset, so numbering starts again.
    if (conditionalOrders.isEmpty()) idSequence.reset();
    for (int i = 0; i < listeners.size(); i++) {
      ConditionalOrderListener cl = (ConditionalOrderListener)listeners.get(i);
      try {
        cl.onRemoved(conditionalOrder);
      } catch (Exception ex) {
        ErrorReporter
            .report(ex, getClass(),
                "Charts/ConditionalOrder/ConditionalOrderManager - removeConditionalOrder(conditionalOrder)");
      }
    }

    // Only orders that are enabled and have an account are taken off the tracker.
    if (conditionalOrder.getAccount() != null
        && conditionalOrder.isEnabled()) {
      eventTracker.unregister(key, triggerHandler);
    }
    for (Iterator j = orderListeners.iterator(); j.hasNext();) {
      StringCallback nl = (StringCallback)j.next();
      try {
        nl.accept(conditionalOrder.getChartName());
      } catch (Exception ex) {
        ErrorReporter.report(ex, getClass(),
            "notify iListener when conditionalOrder removed");
      }
    }
    changed = true;
    ordersDirty = true;
    ConditionalOrdersLog
        .log("Removed conditional order: " + conditionalOrder);

  }

  /**
   * The new order takes the old order's id, so updateHitForOrder still matches hits recorded
   * before the replacement. The old order is unregistered before the new one registers, and both
   * table changes happen before listeners hear of it. Either argument null makes it a no-op.
   */
  @Override
  public void onReplaced(ConditionalOrder prevConditionalOrder,
      ConditionalOrder conditionalOrder) {
    if (prevConditionalOrder == null || conditionalOrder == null) return;
    ConditionOrderLabel prevKey = prevConditionalOrder.getOrderLabel();
    conditionalOrders.remove(prevKey);
    if (prevConditionalOrder.isEnabled()) {
      eventTracker.unregister(prevKey, triggerHandler);
    }
    ConditionOrderLabel key = conditionalOrder.getOrderLabel();
    conditionalOrders.put(key, conditionalOrder);
    conditionalOrder.setConditionalOrderId(prevConditionalOrder.getConditionalOrderId());
    ConditionalOrdersLog.log("Replaced conditional order: "
        + prevConditionalOrder + " \n with new conditional order: \n "
        + conditionalOrder + " \n");
    if (conditionalOrder.isEnabled()) {
      eventTracker.register(key, triggerHandler);
    }
    for (int i = 0; i < listeners.size(); i++) {
      ConditionalOrderListener cl = (ConditionalOrderListener)listeners.get(i);
      try {
        cl.onReplaced(prevConditionalOrder, conditionalOrder);
      } catch (Exception ex) {
        ErrorReporter
            .report(ex, getClass(),
                "Charts/ConditionalOrder/ConditionalOrderManager - addConditionalOrder(conditionalOrder)");
      }
    }
    for (Iterator j = orderListeners.iterator(); j.hasNext();) {
      StringCallback nl = (StringCallback)j.next();
      try {
        nl.accept(conditionalOrder.getChartName());
      } catch (Exception ex) {
        ErrorReporter.report(ex, getClass(),
            "notify iListener when conditionalOrder removed");
      }
    }
    ordersDirty = true;
    changed = true;
  }

  /**
   * Writes the whole table each time, not only the orders that changed.
   */
  private void saveConditionalOrders() {
    XmlNode dom = buildOrdersXml();
    ServiceLocator.getInstance().save(
        new LoadKey("Conditional_orders.xml", false, true), dom);
    changed = true;
  }

  private XmlNode buildOrdersXml() {
    XmlNode el = new XmlNode("conditionalOrders");
    try {
      // Locking the table blocks put and remove from other threads while its entry set is walked.
      synchronized (conditionalOrders) {
        for (Iterator i = conditionalOrders.entrySet().iterator(); i.hasNext();) {
          Map.Entry m = (Map.Entry)i.next();
          ConditionalOrder co = (ConditionalOrder)m.getValue();
          XmlNode e = ConditionalOrderXml.toXml(co);
          if (e != null) {
            el.addChild(e);
          }
        }
      }

    } catch (Throwable ex) {
      // On error the partly filled root is still returned and saved.
      ErrorReporter.report(ex, getClass(), "save conditional orders to XML");
    }
    return el;
  }

  /**
   * Reads Conditional_orders.xml and rebuilds the table through onAdded.
   */
  private void loadConditionalOrders() {
    XmlNode dom = ServiceLocator.getInstance().load(
        new LoadKey("Conditional_orders.xml", false, true));
    loadOrdersFromXml(dom);
  }

  /**
   * Each child goes through onAdded so ids, registration and expiry checks match orders added at
   * runtime. Children that fail to parse are skipped, and so is every child when
   * ConditionalOrdersSupport is not enabled.
   */
  private void loadOrdersFromXml(XmlNode element) {
    try {
      if (element != null) {
        Vector vec = element.getChildren();
        if (vec != null) {
          ConditionalOrdersLog.log("Loading conditional orders... \n ");
          for (int i = 0; i < vec.size(); i++) {
            XmlNode e = (XmlNode)vec.elementAt(i);
            ConditionalOrder co = ConditionalOrderXml.fromXml(e);
            if (co != null && ConditionalOrdersSupport.isEnabled()) {
              onAdded(co);
              ConditionalOrdersLog.log("Load conditional order: " + co);
            }
          }
          // Orders disabled during load make the table differ from the file, so it stays dirty and
          // is saved; otherwise the flag set by onAdded is cleared because the file already holds
          // these orders.
          if (expiryMessage != null) {
            if (expiryMessage.length() > 0) {
              showExpiryMessage(expiryMessage.toString());
              ordersDirty = true;
            } else {
              ordersDirty = false;
            }
          }
        }
      }
      // Both updates happen whether or not a file was read, so later expiry messages are shown
      // directly.
      expiryMessage = null;
      loaded = true;
    } catch (Throwable ex) {
      ErrorReporter
          .report(ex, getClass(), "load conditional orders from XML");
    }
  }

  private void loadHitDescriptors() {
    XmlNode dom = ServiceLocator.getInstance().load(
        new LoadKey("Hit_descriptor.xml", false, true));
    loadHitsFromXml(dom);
  }

  /**
   * With more than 100 hits read, the first hitCount - 50 go to recentHits and only the last 50
   * stay: 130 read moves 80 and keeps 50, while 100 read keeps all. Archived hits are then written
   * to a history file named after the dates of the first and last archived hit.
   */
  @SuppressWarnings("unchecked")
  private void loadHitsFromXml(XmlNode element) {
    try {
      if (element != null) {
        Vector vec = element.getChildren();
        if (vec != null) {
          for (int i = 0; i < vec.size(); i++) {
            XmlNode e = (XmlNode)vec.elementAt(i);
            HitDescriptor hd = HitDescriptorXml.fromXml(e);
            if (hd != null) {
              hitDescriptors.add(hd);
              hitCount++;
            }
          }
          if (hitCount > 100) {
            recentHits.addAll(hitDescriptors.slice(0, hitCount - 50));
            hitDescriptors.removeRange(0, hitCount - 50);
            hitCount = hitDescriptors.size();
            hitsDirty = true;
          }
        }
      }
      // recentHits is filled only by the trim above, so the archive is written only when trimming
      // happened.
      if (recentHits.size() > 0) {
        DateTime first = new DateTime(((HitDescriptor)recentHits.first())
            .getHitTimestamp());
        DateTime last = new DateTime(((HitDescriptor)recentHits.last())
            .getHitTimestamp());
        // The name joins the two date strings, slashes removed, with an underscore between them.
        saveHitsFile(first.getDateString().replace("/", "") + "_"
            + last.getDateString().replace("/", ""));
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "load hit descriptor from XML");
    }
  }

  /**
   * Serialises the live hits; buildHitDescriptorXml builds the same root element from the archived
   * recentHits instead.
   */
  private XmlNode buildHitsXml() {
    XmlNode el = new XmlNode("hitDescriptor");
    try {
      for (Iterator i = hitDescriptors.iterator(); i.hasNext();) {
        HitDescriptor hd = (HitDescriptor)i.next();
        XmlNode e = HitDescriptorXml.toXml(hd);
        if (e != null) {
          el.addChild(e);
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "save hit descriptor to XML");
    }
    return el;
  }

  /**
   * Overwrites Hit_descriptor.xml with the current list.
   */
  private void saveHitDescriptors() {
    XmlNode dom = buildHitsXml();
    ServiceLocator.getInstance().save(
        new LoadKey("Hit_descriptor.xml", false, true), dom);
  }

  // Writes the recent hits to "hits_<name>.xml", adding a counter when
  // history files for the same name already exist.
  private void saveHitsFile(String name) {
    XmlNode dom = buildHitDescriptorXml();
    ServiceLocator locator = ServiceLocator.getInstance();
    // historyFiles is refreshed from config_hits.xml before naming, so names recorded there count
    // towards the suffix.
    loadConfigHits();
    String fileName = "hits_" + name + ".xml";
    int same = 0;
    // Each earlier name containing this name bumps the counter and the suffix takes its latest
    // value; with two such files the new one is hits_<name>_2.xml.
    for (Iterator itr = historyFiles.iterator(); itr.hasNext();) {
      String file = (String)itr.next();
      if (file.contains(name)) {
        same++;
        fileName = "hits_" + name + "_" + same + ".xml";
      }
    }
    locator.save(new LoadKey(fileName, false, true), dom);
    // The new name is recorded and the whole list written back, so the next archive for the same
    // dates gets a higher suffix.
    historyFiles.add(fileName);
    saveConfigHits();
  }

  private void loadConfigHits() {
    XmlNode dom = ServiceLocator.getInstance().load(
        new LoadKey("config_hits.xml", false, true));
    loadConfigHitsFromXml(dom);
  }

  /**
   * Children without a file attribute are skipped; names are appended to what historyFiles already
   * holds, not replacing it.
   */
  @SuppressWarnings("unchecked")
  private void loadConfigHitsFromXml(XmlNode element) {
    try {
      if (element != null) {
        Vector vec = element.getChildren();
        if (vec != null) {
          for (int i = 0; i < vec.size(); i++) {
            XmlNode e = (XmlNode)vec.elementAt(i);
            String fileName = e.getAttribute("file");
            if (fileName != null) historyFiles.add(fileName);
          }
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "set config hits");
    }
  }

  private void saveConfigHits() {
    XmlNode dom = buildConfigXml();
    ServiceLocator.getInstance().save(
        new LoadKey("config_hits.xml", false, true), dom);
  }

  /**
   * One historyFile element per recorded name, in list order.
   */
  private XmlNode buildConfigXml() {
    XmlNode el = new XmlNode("config");
    for (Iterator i = historyFiles.iterator(); i.hasNext();) {
      String file = (String)i.next();
      XmlNode f = new XmlNode("historyFile");
      f.setAttribute("file", file);
      el.addChild(f);
    }
    return el;
  }

  private XmlNode buildHitDescriptorXml() {
    XmlNode el = new XmlNode("hitDescriptor");
    try {
      for (Iterator i = recentHits.iterator(); i.hasNext();) {
        HitDescriptor hd = (HitDescriptor)i.next();
        XmlNode e = HitDescriptorXml.toXml(hd);
        if (e != null) {
          el.addChild(e);
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "save hit descriptor to XML");
    }
    return el;
  }

  /**
   * The addListener overloads pick the list by argument type: ConditionalOrderListener,
   * StringCallback, OrderListener or OrderPairCallback.
   */
  public void addListener(StringCallback listener) {
    orderListeners.add(listener);
  }

  public void removeListener(StringCallback listener) {
    orderListeners.remove(listener);
  }

  public void addListener(OrderListener listener) {
    triggerListeners.add(listener);
  }

  public void removeListener(OrderListener listener) {
    triggerListeners.remove(listener);
  }

  /**
   * Returns the conditional orders with the given name that belong to the
   * current account, or null if there are none.
   */
  public ObjectList getOrdersForDescription(String description) {
    ObjectList list = null;
    try {
      AccountDescription currentBook = OrderEntryController.getInstance()
          .getCurrentAccountState();
      if (currentBook != null) {
        synchronized (conditionalOrders) {
          for (Iterator i = conditionalOrders.entrySet().iterator(); i
              .hasNext();) {
            Map.Entry m = (Map.Entry)i.next();
            ConditionalOrder co = (ConditionalOrder)m.getValue();
            // Chart names match case-insensitively; orders without an account never match.
            if (description.equalsIgnoreCase(co.getChartName())) {
              AccountDescription book = co.getAccount();
              if (book != null) {
                // A regular current account matches by equal toString text; an account group
                // matches any order whose account it contains; any other account type matches
                // nothing.
                if (currentBook.getType() == AccountType.REGULAR) {
                  if (currentBook.toString().equals(book.toString())) {
                    if (list == null) {
                      list = new ObjectList();
                    }
                    list.add(co);
                  }
                } else if (currentBook instanceof AccountGroup2) {
                  AccountGroup2 bg = (AccountGroup2)currentBook;
                  if (bg.containsAccount(book)) {
                    if (list == null) {
                      list = new ObjectList();
                    }
                    list.add(co);
                  }
                }
              }
            }
          }
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(),
          "get conditional order for description");
    }
    
    // Null, not an empty list, when nothing matched or there is no current account, so callers
    // must check.
    return list;
  }

  @SuppressWarnings("unchecked")
  public boolean containsOrder(ConditionOrderLabel key) {
    ConditionalOrder co = (ConditionalOrder)conditionalOrders.get(key);
    if (co != null) return true;
    return false;
  }

  @SuppressWarnings("unchecked")
  public void registerOrder(ConditionalOrder co) {
    if (co.isEnabled()) {
      ContextRegistry.getOrCreateInstance().getContext("registerConditionalOrder")
          .execute(new RegisterOrderTask(this, co));
    } else {
      ContextRegistry.getOrCreateInstance().getContext("unregisterConditionalOrder")
          .execute(new ConditionalOrderTask(this, co));
    }

    for (Iterator j = orderListeners.iterator(); j.hasNext();) {
      StringCallback nl = (StringCallback)j.next();
      try {
        nl.accept(co.getChartName());
      } catch (Exception ex) {
        ErrorReporter.report(ex, getClass(),
            "notify iListener when conditionalOrder added");
      }
    }
    changed = true;
    ordersDirty = true;
  }

  /**
   * Returns the order to IDLE before telling trigger listeners, through onOrderRemoved, that its
   * trigger is gone.
   */
  public void onOrderTriggerConsumed(ConditionalOrder co) {
    co.setTriggerState(TriggerState.IDLE);
    for (Iterator i = triggerListeners.iterator(); i.hasNext();) {
      OrderListener iListener = (OrderListener)i.next();
      try {
        iListener.onOrderRemoved(co);
      } catch (Exception ex) {
        ErrorReporter.report(ex, getClass(),
            "notify triggerListener when cond order triggered consumed");
      }
    }
  }

  /**
   * Disables the enabled end-of-session orders whose contract session has
   * settled.
   */
  @SuppressWarnings("unchecked")
  final void checkSessionStatus() {
    try {
      synchronized (conditionalOrders) {
        for (Iterator i = conditionalOrders.entrySet().iterator(); i.hasNext();) {
          Map.Entry m = (Map.Entry)i.next();
          ConditionalOrder co = (ConditionalOrder)m.getValue();
          ConditionalOrderExpiry listener = co.getExpiry();
          if (listener == ConditionalOrderExpiry.END_OF_SESSION) {
            // The contract is found by the order's symbol, and the exchange's trading state at the
            // contract's elapsed time decides; only SETTLED disables. An exception ends the pass
            // for the remaining orders and is reported.
            Contract contract = ContractFactory.getInstance().findContract(co.getSymbol());
            Security si = contract.getInstrument();
            if (ExchangesData.getInstance().getIconFor(si)
                .stateAt(contract.getElapsed()) == TradingState.SETTLED) {
              if (co.isEnabled()) {
                co.setEnabled(false);
                ConditionalOrdersLog
                    .log("Conditional order disabled when session ends for contract it is defined for: "
                        + co);
                anyDisabled = true;
              }
            }
          }
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "check session status");
    }
  }

  /**
   * Disables the enabled orders that expire at logout.
   */
  @SuppressWarnings("unchecked")
  private void disableOrdersAtLogout() {
    try {
      synchronized (conditionalOrders) {
        for (Iterator i = conditionalOrders.entrySet().iterator(); i.hasNext();) {
          Map.Entry m = (Map.Entry)i.next();
          ConditionalOrder co = (ConditionalOrder)m.getValue();
          ConditionalOrderExpiry listener = co.getExpiry();
          if (listener == ConditionalOrderExpiry.LOGOUT && co.isEnabled()) {
            co.setEnabled(false);
            ConditionalOrdersLog
                .log("Conditional order disabled at logout: " + co);
            anyDisabled = true;
          }
        }
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
      ErrorReporter.report(ex, getClass(), "disable conditional orders");
    }
  }
  
  @SuppressWarnings("unchecked")
  private void updateOrderHash(TradingMode mode) {
    try {
      synchronized (conditionalOrders) {
        if (OrderEntryAPI.getInstance().isLiveActive()
            || OrderEntryAPI.getInstance().isPaperActive()) {
          for (Iterator i = conditionalOrders.entrySet().iterator(); i.hasNext();) {
            Map.Entry m = (Map.Entry)i.next();
            ConditionalOrder co = (ConditionalOrder)m.getValue();
            if (co.getAccount() == null) {
              AccountDescription book = OrderEntryAPI.getInstance().getAccountForRef(co.getMessageView());
              if (book != null) co.setAccount(book);
            }
          }
        }
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
      ErrorReporter.report(ex, getClass(),
          "update conditional order hash");
    }
  }

  private void refreshOrderHash(TradingMode mode, ConnectionState state) {
    updateOrderHash(mode);
  }
  
  /**
   * Records a hit only when the order exists and tryTrigger, given the bar's open interest,
   * accepts it. The hit copies chart name, definition, rule, message view (read back later as the
   * hit's account), trigger time and id, and reaches disk only when saveHitsIfDirty runs.
   */
  void onEventTriggered(FileUtils key, PriceBar data, String message) {
    try {
      ConditionalOrder co = (ConditionalOrder)conditionalOrders.get(key);
      if (co != null && co.tryTrigger(data.openInterest)) {
        HitDescriptor head = new HitDescriptor(co.getChartName(),
            co.getOrderDefinition(), co.getRule(), co.getMessageView(),
            co.getLastTriggerTime(), co.getConditionalOrderId());
        head.setHitTimestamp(co.getLastTriggerTime());
        head.setOrder(co.createTextHolder());
        hitDescriptors.add(head);
        hitsDirty = true;
        // Trigger listeners get onOrderAdded here; onOrderTriggerConsumed later sends the matching
        // onOrderRemoved.
        for (Iterator i = triggerListeners.iterator(); i.hasNext();) {
          OrderListener iListener = (OrderListener)i.next();
          try {
            iListener.onOrderAdded(co);
          } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(),
                "notify triggereListener when conditional order triggered");
          }
        }
        ConditionalOrdersLog.log("Conditional order was triggered: " + co);
        ConditionalOrdersLog.log(message);
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(),
          "eventTriggerActivated - exception when trigger was activated");
    }
  }

  /**
   * The flag clears only after the save returns, so a failed save leaves it set and the next timer
   * run tries again.
   */
  final void saveOrdersIfDirty() {
    try {
      if (ordersDirty) {
        saveConditionalOrders();
        ordersDirty = false;
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(),
          "saveConditionalOrders - error when saving conditional orders");
    }
  }

  /**
   * As with orders, a failing save keeps hitsDirty set so the next run retries.
   */
  final void saveHitsIfDirty() {
    try {
      if (hitsDirty) {
        saveHitDescriptors();
        hitsDirty = false;
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(),
          "saveHitsDescriptor - error when saving hits descriptor");
    }
  }

  /**
   * Returns all conditional orders, or null if there are none.
   */
  public ObjectList getAllOrders() {
    // Filling a new list under the table lock lets callers iterate it afterwards without holding
    // the lock.
    ObjectList orders = null;
    try {
      synchronized (conditionalOrders) {
        for (Iterator i = conditionalOrders.entrySet().iterator(); i.hasNext();) {
          Map.Entry m = (Map.Entry)i.next();
          ConditionalOrder co = (ConditionalOrder)m.getValue();
          if (orders == null) orders = new ObjectList();
          orders.add(co);
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "get all conditional orders");
    }
    return orders;
  }

  /**
   * Returns the hits with the given order name for the current account, or,
   * when no name is given, the hits of the given trading mode.
   */
  @SuppressWarnings("unchecked")
  public ObjectListView getHitsForOrders(String ordersName, boolean isOrdersDialog, TradingMode mode) {
    ObjectList hits = new ObjectList();
    try {
      if (ordersName != null && isOrdersDialog) {
        AccountDescription currentBook = OrderEntryController.getInstance()
            .getCurrentAccountState();
        if (currentBook != null) {
          for (Iterator i = hitDescriptors.iterator(); i.hasNext();) {
            HitDescriptor hd = (HitDescriptor)i.next();
            // Each hit's account is resolved from its stored reference; hits that resolve to null
            // are left out.
            AccountDescription book = OrderEntryAPI.getInstance().getAccountForRef(hd.getAccount());
            if (ordersName.equalsIgnoreCase(hd.getChartDescription())) {
              if (book != null) {
                if (currentBook.getType() == AccountType.REGULAR) {
                  if (currentBook.toString().equals(book.toString()))
                    hits.add(hd);
                } else if (currentBook instanceof AccountGroup2) {
                  AccountGroup2 bg = (AccountGroup2)currentBook;
                  if (bg.containsAccount(book))
                    hits.add(hd);
                }
              }
            }
          }
        }
      } else if (ordersName == null && mode != null) {
        for (Iterator i = hitDescriptors.iterator(); i.hasNext();) {
          HitDescriptor hd = (HitDescriptor)i.next();
          if (hd.getAccount().getMode() == mode) {
            hits.add(hd);
          }
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(),
          "getHitsForCondOrders - exception when trying to ");
    }
    return hits.getView();
  }

  /**
   * Errors while showing the dialog are reported, not thrown to the caller.
   */
  public void showOrdersDialog(final Component parent) {
    try {
      SwingUtils.invokeAndWait(new ShowComponentTask(this, parent));
    } catch (Throwable ex) {
      ErrorReporter
          .report(ex, getClass(),
              "showConditionalOrderDialog - exception when triyng to show the dialog that contains all conditional orders");
    }
  }

  // Updates the latest matching hit descriptor whose order number differs
  // from the order's.
  public void updateHitForOrder(ConditionalOrder co) {
    // Scanning from the end finds the newest hit first and stops after one update: with matching
    // hits at positions 3 and 7 and differing order numbers, only 7 changes. A hit whose number
    // already equals the order's is passed over, so the search goes on to older hits.
    for (int i = hitDescriptors.size() - 1; i >= 0; i--) {
      HitDescriptor hd = (HitDescriptor)hitDescriptors.get(i);
      if (hd.getConditionalOrderId().equals(co.getConditionalOrderId())
          && hd.getAccount().equals(co.getMessageView())
          && hd.getChartDescription().equals(co.getChartName())
          && !java.util.Objects.equals(hd.getOrderNumber(), co.getOrderNumber())) {
        hd.setOrderNumber(co.getOrderNumber());
        hd.setOrder(co.getOrder());
        return;
      }
    }
  }

  public void addListener(OrderPairCallback listener) {
    hitListeners.add(listener);
  }

  public void removeListener(OrderPairCallback listener) {
    hitListeners.remove(listener);
  }

  /**
   * Listener calls are not wrapped here, so an exception stops the remaining listeners and reaches
   * the caller.
   */
  private void notifyHitListeners(TradingMode mode, ConnectionState state) {
    for (Iterator i = hitListeners.iterator(); i.hasNext();) {
      OrderPairCallback listener = (OrderPairCallback)i.next();
      listener.accept(mode, state);
    }
  }

  // Reports CONNECTED when a connected account of the current trading mode
  // has a trading account; otherwise DISCONNECTED.
  @SuppressWarnings("unchecked")
  public void checkAdapterConnection() {
    try {
      // Without an active account or an order-entry API it returns without notifying anyone.
      if (!FeatureGate.hasActiveAccount()) return;
      OrderEntryAPI oeApi = OrderEntryAPI.getInstance();
      if (oeApi == null) return;
      boolean available = false;
      boolean connected = false;
      TradingMode currentMode = OrderEntryController.getInstance().getTradingMode();
      Iterable accounts = oeApi.getAccountList(currentMode);
      for (Iterator itr = accounts.iterator(); itr.hasNext();) {
        AccountSettings ad = (AccountSettings)itr.next();
        TradingSession tradingSession = oeApi.getBookState(ad);
        // Accounts whose session is missing or not CONNECTED are skipped.
        if (tradingSession == null
            || tradingSession.getConnectionState() != ConnectionState.CONNECTED)
          continue;
        // connected becomes true for any connected account once the mode's account exists, but
        // available needs a REGULAR account that is trading; both must hold for CONNECTED.
        Account book = oeApi.getAccountForMode(currentMode);
        if (book != null) {
          Iterable bookAccounts = book.getAccountsManager().getAccountsOfTypes(ad,
              AccountType.REGULAR);
          for (Iterator bit = bookAccounts.iterator(); bit.hasNext();) {
            AccountDescription bd = (AccountDescription)bit.next();
            if (bd.isTrading()) {
              available = true;
              break;
            }
          }
          connected = true;
        }
      }
      if (available && connected) {
        notifyHitListeners(currentMode, ConnectionState.CONNECTED);
      } else {
        notifyHitListeners(currentMode, ConnectionState.DISCONNECTED);
      }
    } catch (Throwable ex) {
      ErrorReporter
          .report(ex, getClass(), "checkOEAdapter - error when checking oe info.");
    }
  }

  /**
   * Once the API exists the 100 ms polling task is cancelled and the listeners are registered.
   */
  final void checkOEAvailability() {
    try {
      if (OrderEntryAPI.getInstance() != null) {
        oeAvailabilityTask.cancelSafely();
        oeAvailabilityTask = null;
        registerApiListener();
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(),
          "CheckOEAPIAvailability - error when checking OE availability.");
    }

  }

  /**
   * Applies the plain default font to the orders panel when one is set.
   */
  public void refreshFont() {
    Font df = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    if (orderPanel != null) orderPanel.applyFont(df);
  }

  /**
   * The tracker's current state picks the message key: EXPIRED gives the expired text, any other
   * state the not-available text. The map fills the message placeholders, including a newline; the
   * order must have an account and a rule.
   */
  final String buildTriggerMessage(final ConditionalOrder order) {
    final String triggerMessage = ComponentsContingency.EXPIRED == eventTracker
        .getState() ? "id_cond_order_expired"
        : "id_cond_order_not_available";
    final String orderDefinition = order.getOrderDefinition();
    HashMap map = new HashMap(1);
    map.put("newLine", "\n");
    map.put("id", order.getConditionalOrderId());
    map.put("account", order.getAccount().toString());
    map.put("orderDefinition", orderDefinition);
    map.put("description", order.getDescription());
    map.put("rule", order.getRule().toExpression());
    final String expiryMsg = Messages.getMessage("OrderEntry", triggerMessage, map);

    return expiryMsg;
  }

  /**
   * Sizes the warning to its text and passes it to ShowWarningTask through SwingUtils.
   */
  private void showExpiryMessage(final String message) {
    final Font df = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    final FontMetrics fm = FallbackFont.getMetrics(df);
    final Component activeWindow = CVSApplication.getInstance()
        .getActiveWindow2();
    final GraphicsConfiguration gc = activeWindow != null ? activeWindow
        .getGraphicsConfiguration() : null;
    final Dimension paddings = ScreenHelper.getInstance().getScreenSize(gc);
    // Both limits are 80% of the screen size reported for the active window's graphics
    // configuration, or for null when no window is active.
    final int maxWidth = (int)(paddings.width * 0.8);
    final int maxHeight = (int)(paddings.height * 0.8);

    int w = 0;
    int h = 0;
    final String[] msgs = message.split("\n");
    for (int i = 0; i < msgs.length; i++) {
      w = Math.max(w, fm.stringWidth(msgs[i]));
    }
    // Width is the widest line plus 50 pixels, then capped: a widest line of 400 on a 1920-wide
    // screen gives 450, under the 1536 cap.
    w = w + 50;
    w = Math.min(w, maxWidth);
    // Height depends only on font size, not line count: size 12 gives 12*120/16 + 25 = 115, then
    // capped at 80% of the screen height.
    h = (df.getSize() * 120) / 16 + 25;
    h = Math.min(h, maxHeight);
    final int width = w;
    final int height = h;

    SwingUtils.invokeLaterWhenReady(new ShowWarningTask(this, message, width, height));

  }
}
