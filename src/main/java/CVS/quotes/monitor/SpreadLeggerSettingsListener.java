package CVS.quotes.monitor;

import CVS.LifecycleObject;

import CVS.orderentry.settings.SettingsListener;
import CVS.quantity.spread.SpreadLeggerSettings;
import CVS.order.TradingMode;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;

/**
 * The {@code SpreadLeggerSettingsListener} class is responsible for
 * updating the spread legger settings.
 *
 * @see LifecycleObject Lifecycle
 */
class SpreadLeggerSettingsListener extends LifecycleObject implements SettingsListener
{
    /** Reference to the order entry settings of the monitor. */
    private CVS.orderentry.settings.OrderEntrySettings legger;
    /** Reference to the spread legger settings. */
    private SpreadLeggerSettings settings;
    /** Boolean flag indicating if updates are applied automatically. */
    private boolean autoApply;

    /**
     * Construct a {@code SpreadLeggerSettingsListener}.
     *
     * @param legger The order entry settings of the monitor.
     * @param settings The legger settings.
     */
    public SpreadLeggerSettingsListener(final CVS.orderentry.settings.OrderEntrySettings legger, final SpreadLeggerSettings settings)
    {
        // Registers itself on the monitor settings at once; release undoes the registration.
        this.legger = legger;
        this.settings = settings;
        autoApply = false;

        if(legger != null)
            legger.addListener(this);
    }

    /**
     * Release this {@code SpreadLeggerSettingsListener}, freeing its resources.
     */
    @Override
    public void release()
    {
        if(isReleased2()) return;

        // Unregister before clearing the reference so no further callbacks reach a released
        // listener.
        if(legger != null)
            legger.removeListener(this);

        legger = null;
        settings = null;
        super.release();
    }

    /**
     * Indicate if spread legger settings are auto-updated.
     *
     * @param autoApply {@code true} to indicate that the spread legger
     *                   settings are auto-updated; {@code false} otherwise.
     */
    public void setAutoApply(final boolean autoApply)
    {
        this.autoApply = autoApply;

        // Turning auto apply on pushes the current monitor settings into the spread legger
        // settings at once; turning it off does nothing more.
        if(autoApply)
            onSettingsUpdated();
    }

    /**
     * Handle the "Settings Updated" listener callback event.
     */
    @Override
    public void onSettingsUpdated()
    {
        if(!autoApply) return;

        try
        {
            // Copies the monitor's order entry settings into the spread legger settings on every
            // update while auto apply is on.
            legger.saveToSpreadLedgerSettings(settings);
        }
        catch(final Throwable t)
        {
            // Errors are reported, not thrown, so the caller notifying listeners is not
            // interrupted.
            ErrorReporter.report(t, getClass(), "QM - order entry settings updated, update the spread legger settings");
        }
    }

    /**
     * Handle the "Account Updated" listener callback event.
     *
     * @param tradingMode    the trading mode associated with the account being updated.
     * @param account        the account view that was updated.
     */
    @Override
    public void onAccountUpdated(TradingMode tradingMode, MessageView account)
    {
    }
}
