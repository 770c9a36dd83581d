/*
 * Process-wide holder of the profit/loss marking options read from OrderEntrySettings: the mark
 * method, the price-source policy and whether settlements are excluded. Each value is loaded
 * lazily on first read and then cached. Login, signalled through SettingsEventListener, registers
 * a settings listener and reloads the values. A later settings change reloads all three and
 * notifies MarkMethodListeners only when one of them differs. Release unregisters the listener and
 * clears the cache, so the next getter reads the store again.
 */
package CVS.orderentry2;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.order.ValuationMethod;
import CVS.order.text.OeDefaults;
import CVS.orderentry.OrderEntrySettings;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import app.pricing.book.ConsumedPriceType;
import app.pricing.book.PriceSourcePolicy;

public class MarkSettings {
    /**
     * Registered with OrderEntrySettings on login and removed on release; its events call refresh.
     */
    private SettingsChangeListener listener = new SettingsChangeListener(this);
    private ObjectList listeners = new ObjectList(1);
    private ValuationMethod markMethod;
    private PriceSourcePolicy mmConstraints;
    private Boolean excludeSettlements;
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile MarkSettings instance = null;

    public static MarkSettings getInstance() {
        if (instance == null) {
            synchronized (MarkSettings.class) {
                if (instance == null) {
                    instance = new MarkSettings();
                }
            }
        }
        return instance;
    }

    private MarkSettings() {
        // The application listener drives onLogin and release, so the instance follows the session
        // from the moment it is first created.
        CVSApplication.getInstance().addListener(new SettingsEventListener(this));
    }

    /**
     * Double-checked lazy load under the instance lock; the store is read again only after release
     * has cleared the field.
     */
    public ValuationMethod getMarkMethod() {
        if (this.markMethod == null) {
            synchronized (this) {
                if (this.markMethod == null) {
                    this.markMethod = loadMarkMethod();
                }
            }
        }
        return this.markMethod;
    }

    private ValuationMethod loadMarkMethod() {
        String mark = (String) OrderEntrySettings.getInstance().getValue("Mark Profit/Loss to");
        ValuationMethod result = OeDefaults.BuySellCodec.parseMarkMethod(mark);
        // Missing or unparseable values fall back to LAST_TRADE, so this never returns null.
        if (result == null) {
            return ValuationMethod.LAST_TRADE;
        }
        return result;
    }

    public PriceSourcePolicy getMmConstraints() {
        if (this.mmConstraints == null) {
            synchronized (this) {
                if (this.mmConstraints == null) {
                    this.mmConstraints = loadMmConstraints();
                }
            }
        }
        return this.mmConstraints;
    }

    private PriceSourcePolicy loadMmConstraints() {
        // The result stays null if reading the store throws; because the cached field is then
        // still null, the getter tries again on its next call.
        PriceSourcePolicy result = null;
        try {
            OrderEntrySettings store = OrderEntrySettings.getInstance();
            ConsumedPriceType futuresPriceType = ConsumedPriceType.fromCode((String) store.getValue("MM Futures Price"));
            if (futuresPriceType == null) {
                futuresPriceType = ConsumedPriceType.WEIGHTED_AVERAGE;
            }
            ConsumedPriceType optionsPriceType = ConsumedPriceType.fromCode((String) store.getValue("MM Options Price"));
            if (optionsPriceType == null) {
                optionsPriceType = ConsumedPriceType.ESTIMATED;
            }
            result = new PriceSourcePolicy(futuresPriceType, optionsPriceType);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "MM - fetch constrins from settings");
        }
        return result;
    }

    public boolean isExcludeSettlements() {
        if (this.excludeSettlements == null) {
            synchronized (this) {
                if (this.excludeSettlements == null) {
                    this.excludeSettlements = loadExcludeSettlements();
                }
            }
        }
        return this.excludeSettlements.booleanValue();
    }

    private Boolean loadExcludeSettlements() {
        // An absent setting counts as false, so the getter always has a value to unbox.
        Boolean value = (Boolean) OrderEntrySettings.getInstance().getValue("Exclude Settlements");
        if (value == null) {
            value = Boolean.FALSE;
        }
        return value;
    }

    public void addListener(MarkMethodListener lstnr) {
        this.listeners.add(lstnr);
    }

    public void removeListener(MarkMethodListener lstnr) {
        this.listeners.removeIdentity(lstnr);
    }

    final void notifyListeners() {
        // Off the Swing event thread, listeners are called directly. On that thread, the call is
        // posted as a SettingsRefreshTask to the default context, which runs this method again
        // there.
        if (!SwingUtils.isOnEventThread()) {
            ValuationMethod method = getMarkMethod();
            // The list's lock is held while looping, and every listener receives the same value,
            // read once before the loop.
            synchronized (this.listeners) {
                for (int i = 0; i < this.listeners.size(); i++) {
                    ((MarkMethodListener) this.listeners.get(i)).onMarkMethodChanged(method);
                }
            }
        } else {
            ContextRegistry.getOrCreateInstance().getDefaultContext().post(new SettingsRefreshTask(this));
        }
    }

    final void refresh() {
        ValuationMethod markMethod2 = loadMarkMethod();
        PriceSourcePolicy mmConstraints2 = loadMmConstraints();
        Boolean excludeSettlements2 = loadExcludeSettlements();
        // Mark methods are compared by identity, policies with PriceSourcePolicy.sameAs and the
        // flag by value. All three fields are replaced together, and listeners are notified once,
        // and only when at least one of them differs.
        if (this.markMethod != markMethod2 || !PriceSourcePolicy.sameAs(this.mmConstraints, mmConstraints2) || this.excludeSettlements.booleanValue() != excludeSettlements2.booleanValue()) {
            this.markMethod = markMethod2;
            this.mmConstraints = mmConstraints2;
            this.excludeSettlements = excludeSettlements2;
            notifyListeners();
        }
    }

    final void release() {
        OrderEntrySettings.getInstance().removeListener(this.listener);
        // Clearing the cached values makes each getter reload from the store on its next call.
        this.markMethod = null;
        this.mmConstraints = null;
        this.excludeSettlements = null;
    }

    final void onLogin() {
        // Registers for settings changes and then reloads, so the cached values match the store at
        // login.
        OrderEntrySettings.getInstance().insertListener(this.listener);
        refresh();
    }
}
