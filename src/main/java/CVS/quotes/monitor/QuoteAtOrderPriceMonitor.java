/*
 * Owns the repeating task that highlights quotes at working-order prices, plus the property
 * listener that starts and stops it. The constructor registers the listener first, so later
 * changes to the override property are seen, and starts the task at once if the override is
 * already on. Release cancels the task, which clears highlights, detaches the listener and drops
 * its references.
 */
package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

public class QuoteAtOrderPriceMonitor
    extends LifecycleObject {

    TableProperties session;
    QuoteTableModel quoteModel;
    private OverridePropertyListener2 listener;
    OrderPriceQuoteTask task;

    public QuoteAtOrderPriceMonitor(TableProperties paramSession, QuoteTableModel paramQuoteModel2) {
        this.session = null;
        this.session = paramSession;
        this.quoteModel = paramQuoteModel2;

        this.listener = new OverridePropertyListener2(this);
        registerListener();

        this.task = new OrderPriceQuoteTask(this);

        try {
            if (this.session.isOverrideBidAskAtOrderPrice()) {
                // First run after one second, then every second.
                TimerRegistry.getInstance().getGroup("QM-QuoteAtOrderPrice").attachRepeating(this.task, 1000L,
                    1000L);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "QuoteAtOrderPriceMonitor constructor");
        }
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        // cancel clears the row highlights as well as stopping the task.
        this.task.cancel();
        this.task.cancelSafely();
        this.task = null;

        unregisterListener();
        this.listener = null;

        this.session = null;
        this.quoteModel = null;

        super.release();
    }

    private void registerListener() {
        Property overrideQuoteProperty = this.session.getProperties().getProperty("Override_Bid_Ask_At_Order_Price");
        if (overrideQuoteProperty != null) {
            overrideQuoteProperty.addChangeListener(this.listener);
        }
    }

    private void unregisterListener() {
        // The listener is detached from the same property it was added to in registerListener.
        Property overrideQuoteProperty = this.session.getProperties().getProperty("Override_Bid_Ask_At_Order_Price");
        if (overrideQuoteProperty != null) {
            overrideQuoteProperty.removeChangeListener(this.listener);
        }
    }

    public void refresh() {
        // Clearing is skipped once the task has been released or has finished.
        if ((this.task != null) && (!this.task.isFinished())) {
            this.task.resetQuoteColors();
        }
    }
}
