/*
 * Reacts to changes in the order entry settings by showing or hiding the pane when the
 * show-special-instructions key changes. The new value is read back from OrderEntrySettings, not
 * taken from the changed property, and only a Boolean value is applied. The pane registers this
 * listener in its constructor and removes it in release.
 */
package CVS.trade.ticket;

import CVS.orderentry.OrderEntrySettings;
import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;

import java.util.Objects;

class SpecialInstructionsObserver
implements PropertyListener {
    final SpecialInstructionsPane pane;

    SpecialInstructionsObserver(SpecialInstructionsPane pane) {
        Objects.requireNonNull(pane);
        this.pane = pane;
    }

    @Override
    public void propertyChanged(Property property) {
        try {
            if (this.pane.canClose()) {
                return;
            }
            if (property == null) {
                return;
            }
            String key = property.getName();
            if ("order preview - show special instructions".equals(key)) {
                OrderEntrySettings settings = OrderEntrySettings.getInstance();
                if (settings != null) {
                    Object value = settings.getValue("order preview - show special instructions");
                    if (value instanceof Boolean) {
                        boolean isShown = (Boolean)value;
                        // This callback may arrive off the event thread; in that case the pane's
                        // setVisible queues itself to run later on that thread.
                        this.pane.setVisible(isShown);
                    }
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Trade Ticket - SpecialInstructionsPane - PropertyObserver.propertyChanged()");
        }
    }
}
