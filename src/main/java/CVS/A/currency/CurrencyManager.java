package CVS.A.currency;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.util.Hashtable;

/**
 * Owns the rate loader and an hourly reload task between login and logout.
 */
public class CurrencyManager extends LifecycleObject {

    // <editor-fold defaultstate="collapsed" desc="Data members">

    // Rate loader thread
    private CurrencyRatesLoader rates = new CurrencyRatesLoader();

    // Timer refresh task
    private ReloadTask refreshTask;

    // Collection of attached listeners
    private ObjectList listeners = new ObjectList();

    // </editor-fold>

    //
    // #region Public API
    //

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        // The refresh task is cancelled before the loader is released, so no reload runs against a
        // released loader.
        onLogout();
        rates.release();
        if (listeners != null) {
            listeners.release();
            listeners = null;
        }
        super.release();
    }

    /**
     * Add a listener to the manager
     *
     * @param listener The listener to attach
     */
    public void addListener(RateListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove a listener from the list
     *
     * @param listener The listener to remove
     */
    public void removeListener(RateListener listener) {
        // Removes by identity, so an equal but different listener stays.
        listeners.removeIdentity(listener);
    }

    /**
     * Methods to run at login
     */
    public void onLogin() {
        try {
            rates.load();
            // One hour in milliseconds. It is both the first delay and the period, so the first
            // scheduled reload comes an hour after the load here.
            long interval = 3600000L;
            refreshTask = new ReloadTask(this);
            TimerRegistry.getInstance().getDefaultGroup().attachRepeating(refreshTask, interval, interval);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Currencies API - run at login");
        }
    }

    /**
     * Methods to run at logout
     */
    public void onLogout() {
        try {
            // Cancelling and nulling the task makes pauseRefresh and onReconnect no-ops until the
            // next login.
            if (refreshTask != null) {
                refreshTask.cancelSafely();
                refreshTask = null;
            }
            rates.clear();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Currencies API - run at logout");
        }
    }

    /**
     * Run the pause method on the refresh task
     */
    public void pauseRefresh() {
        try {
            // A local copy guards against onLogout nulling the field mid-call.
            ReloadTask task = this.refreshTask;
            if (task != null) {
                task.pause();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Currencies API - run at disconnect");
        }
    }

    /**
     * Reload the rates and resume the refresh task
     */
    public void onReconnect() {
        try {
            // Rates are reloaded immediately rather than waiting for the next timer tick.
            rates.load();
            ReloadTask task = this.refreshTask;
            if (task != null) {
                task.resume();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Currencies API - run at disconnect");
        }
    }

    /**
     * Reload the rates
     */
    final void reloadRates() {
        try {
            rates.load();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Currencies API - reload rates");
        }
    }

    public Hashtable getRateTable() {
        return rates.getCache();
    }

    //
    // Public API
    // #endregion
    //
}
