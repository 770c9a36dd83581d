/*
 * Starts or stops the order-price highlighting task when the override bid/ask property changes.
 */
package CVS.quotes.monitor;

import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

class OverridePropertyListener2 implements PropertyListener {

    final QuoteAtOrderPriceMonitor monitor;

    OverridePropertyListener2(QuoteAtOrderPriceMonitor scopeParam_monitor) {
        this.monitor = scopeParam_monitor;
    }

    @Override
    public void propertyChanged(Property property) {
        try {
            if (property.getName().equals("Override_Bid_Ask_At_Order_Price")) {
                if (this.monitor.session.isOverrideBidAskAtOrderPrice()) {
                    // Attaching only when not yet scheduled avoids a second timer for the same
                    // task; it runs every second after one second.
                    if (!this.monitor.task.isScheduled()) {
                        TimerRegistry.getInstance().getGroup("QM-QuoteAtOrderPrice")
                            .attachRepeating(this.monitor.task, 1000L, 1000L);
                    }
                } else {
                    // Cancelling the task also clears all current highlights.
                    this.monitor.task.cancel();
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "property changed: override bid ask at order price");
        }
    }
}
