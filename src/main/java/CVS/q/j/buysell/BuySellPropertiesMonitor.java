/*
 * Keeps two boolean flags copied from an OrderEntrySettings source and refreshes them each time
 * the source reports a change, so callers can read them without querying the settings. The
 * constructor registers this object as a listener and then reads the starting values; release
 * unregisters it and drops the source.
 */
package CVS.q.j.buysell;

import CVS.LifecycleObject;
import CVS.q.j.orderentry.OrderEntrySettings;
import CVS.q.j.orderentry.SettingsListener;
import CVS.util.ErrorReporter;

class BuySellPropertiesMonitor extends LifecycleObject implements SettingsListener {

    private OrderEntrySettings source;

    private boolean buyEnabled;

    private boolean sellEnabled;

    public BuySellPropertiesMonitor(final OrderEntrySettings source) {
        super();
        this.source = source;
        // Registering before the first read means a change made in between still triggers a
        // refresh; if either step throws, the error is reported and any flag not yet read stays
        // false.
        try {

            source.addListener(this);

            this.buyEnabled = source.isDisplayBuySellButtons();
            this.sellEnabled = source.isShowPricesSelector();

        } catch (Throwable t) {
            ErrorReporter
                    .report(t, getClass(),
                            "EQT - buy sell controller - properties monitor"); //$NON-NLS-1$
        }

    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        try {
            this.source.removeListener(this);
        } catch (Throwable t) {
            ErrorReporter
                    .report(t, getClass(),
                            "EQT - buy sell controller - properties monitor"); //$NON-NLS-1$
        }
        // With the source cleared, a late onSettingsChanged call returns early and the flags keep
        // their last values.
        this.source = null;

        super.release();
    }

    @Override
    public void onSettingsChanged() {
        try {
            final OrderEntrySettings source = this.source;

            if (source == null) {
                return;
            }
            this.buyEnabled = source.isDisplayBuySellButtons();
            this.sellEnabled = source.isShowPricesSelector();
        } catch (Throwable t) {
            ErrorReporter
                    .report(t, getClass(),
                            "EQT - buy sell controller - properties monitor"); //$NON-NLS-1$
        }
    }

    public boolean isBuyEnabled() {
        return this.buyEnabled;
    }

    public boolean isSellEnabled() {
        return this.sellEnabled;
    }
}
