/*
 * Keeps the current account and currency as a TradeContext, watches that account and tells
 * registered views when data changes. update builds a new context only when the account or
 * currency differs. applyData replaces the AccountMonitor when the account changes and then
 * notifies onLayout for a new monitor or onRefresh otherwise. Account, market price and load
 * events go through the ThrottledReloader rather than refreshing directly. Focus gates live work:
 * in the foreground the monitor runs and the order entry listener is registered, and in the
 * background both are stopped.
 */
package CVS.trading.summary;

import CVS.LifecycleObject;
import CVS.quotes.PriceModeListener;
import CVS.collections.ObjectList;
import CVS.orderentry2.AccountDescription;
import CVS.opm.tradesummary.AccountMonitor;
import CVS.opm.tradesummary.AccountMonitorListener;
import CVS.opm.tradesummary.Refreshable2;
import CVS.opm.tradesummary.ThrottledReloader;
import CVS.opm.tradesummary.TradeContext;
import CVS.opm.tradesummary.TradesSummaryData;
import CVS.orderentry.OrderEntryAPI;
import CVS.order.SelectionScope;
import CVS.contract.CurrencyCode;
import trading.summary.settings.DataSettings;

import java.util.Objects;

public class TradingSummaryModel extends LifecycleObject
        implements PriceModeListener, AccountMonitorListener, Refreshable2 {

    private TradingSummaryLoadListener listener;
    private final ObjectList<TradingSummaryListener> listeners;
    private TradeContext data;
    private AccountMonitor viewHandle;
    /**
     * Package-visible so TradingSummaryLoadListener can request reloads. It is constructed with
     * this model as its Refreshable2 target.
     */
    final ThrottledReloader refresher
            = new ThrottledReloader(this);
    /**
     * Starts as null, so nothing is registered or started until setFocus(FORE). It is volatile so
     * other threads read the latest value.
     */
    private volatile FocusState focus;

    public TradingSummaryModel() {
        this.listeners = new ObjectList<>();
        this.listener = new TradingSummaryLoadListener(this);
    }

    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }
        if (viewHandle != null) {
            viewHandle.release();
            viewHandle = null;
        }
        if (data != null) {
            data.release();
            data = null;
        }
        listeners.release();
        // The event listener is registered only while in the foreground, so it is removed only in
        // that case.
        if (focus == FocusState.FORE) {
            if (OrderEntryAPI.getInstance() != null) {
                OrderEntryAPI.getInstance().removeEventListener(listener);
            }
        }
        this.listener = null;
        super.release();
    }

    public void update(AccountDescription account, CurrencyCode currency) {
        if (data != null) {
            // Objects.equals also covers a null account or currency.
            boolean account2 = Objects.equals(account, data.getAccount());
            boolean currency2 = Objects.equals(data.getSummary()
                    .getContext(), currency);
            if (account2 && currency2) {
                return;
            }
            // Currency listeners hear of a change only when a previous context existed; the first
            // update sends no currency callback.
            if (!currency2) {
                this.notifyCurrencyChanged(currency);
            }
        }        
        TradeContext context = TradeContext.forAccount(account, null, currency);
        setData(context);
    }
    
    public void refresh4() {
        applyData(false);
    }

    private void setData(TradeContext context) {
        TradeContext old = data;
        data = context;
        applyData(true);
        // The old context is released only after the new one is installed and applied, so views
        // notified during applyData already read the new context.
        if (old != null) {
            old.release();
        }
    }

    private void applyData(boolean fresh) {
        if (data == null) {
            return;
        }
        boolean change = false; 
        AccountDescription account = data.getAccount();
        // This compares by identity, so an equal but distinct AccountDescription also replaces the
        // monitor.
        if (viewHandle != null && viewHandle.getAccount() != account) {
            viewHandle.release();
            viewHandle = null;
        }
        // A null account leaves no monitor, and the views get a refresh rather than a layout
        // change.
        if (viewHandle == null && account != null) {
            change = true;
            viewHandle = new AccountMonitor(this, account);
            // The monitor starts only in the foreground; otherwise setFocus starts it later.
            if (focus == FocusState.FORE) {
                viewHandle.start();
            }
        }
        TradesSummaryData summaryData = data.getSummary();
        // Only non-fresh refreshes of account-scoped contexts mark the summary stale. A newly
        // built context is left as it is.
        if (summaryData != null && !fresh) {
            if (data.getContextType() == SelectionScope.ACCOUNT) {
                summaryData.markStale();
            }
        }
        if (change) {
            notifyViewChanged();
        } else {
            notifyUpdated();
        }        
    }

    @Override
    public void onAccountUpdated() {
        refresher.requestReload();
    }

    @Override
    public void onMarketPriceUpdated() {
        refresher.requestReload();
    }

    @Override
    public void modeChanged(boolean priceUpdate) {
        refresh4();
    }

    @Override
    public void refresh() {
        refresh4();        
    }
        
    public void addListener(TradingSummaryListener listener) {
        this.listeners.add(listener);
    }
 
    public void removeListener(TradingSummaryListener listener) {
        this.listeners.removeIdentity(listener);
    }

    private void notifyUpdated() {
        listeners.forEach((l) -> {
            l.onRefresh(this);
        });
    }

    private void notifyViewChanged() {
        listeners.forEach((l) -> {
            l.onLayout(this);
        });
    }

    private void notifyCurrencyChanged(CurrencyCode code) {
        listeners.forEach((l) -> {
            l.onCurrencyChanged(code);
        });        
    }

    public TradeContext getData() {
        return data;
    }

    public void setFocus(FocusState newState_) {
        // Repeating the current state or calling after release does nothing, which keeps listener
        // adds and removes paired.
        if (isReleased2() || focus == newState_) {
            return;
        }
        focus = newState_;
        if (newState_ == FocusState.BACK) {            
            OrderEntryAPI.getInstance().removeEventListener(listener);
            if (viewHandle != null) {
                viewHandle.stop();
            }
        } else if (newState_ == FocusState.FORE) {
            OrderEntryAPI.getInstance().addEventListener(listener);
            if (viewHandle != null) {
                viewHandle.start();
            }
            // Refreshes once on return to the foreground, since the load listener was detached and
            // the monitor stopped while in the background.
            this.refresh4();
        }        
    }

    public void applyState(DataSettings state) {
        int interval = state.getRefreshInterval();
        // A new trigger is installed before the interval is set, then the data is refreshed under
        // the new settings.
        refresher.setTrigger(refresher.createTrigger());
        refresher.setIntervalMs(interval);
        this.refresh4();
    }    
}
