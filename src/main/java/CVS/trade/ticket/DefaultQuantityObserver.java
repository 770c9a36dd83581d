/*
 * Connects the "Default quantity for all orders" settings property to a QuantityPane. The
 * constructor registers this object as the property's change listener. Each change calls the
 * pane's actionPerformed with "def_qty_changed". getDefaultQuantity reads the current value.
 * release unregisters once and then calls the parent release. Failures while registering,
 * unregistering or reading are reported rather than thrown.
 */
package CVS.trade.ticket;

import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.orderentry.OrderEntrySettings;
import CVS.util.ErrorReporter;

import java.util.Objects;

class DefaultQuantityObserver extends LifecycleObject implements PropertyListener {

  final QuantityPane pane;

  public DefaultQuantityObserver(QuantityPane pane) {
    this.pane = Objects.requireNonNull(pane);
    try {
      //
      // Add configuration change listener
      //
      OrderEntrySettings.getInstance().getSettings().getProperty("Default quantity for all orders").addChangeListener(this);
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Trade Ticket - create default quantity observer");
    }
  }

  @Override
  public void release() {
    // Returns early if already released, so the listener is removed only once.
    if (isReleased2())
      return;

    try {
      //
      // Remove configuration change listener
      //
      OrderEntrySettings.getInstance().getSettings().getProperty("Default quantity for all orders").removeChangeListener(this);
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Trade Ticket - release default quantity observer");
    }

    super.release();
  }

  @Override
  public void propertyChanged(Property property) {
    pane.actionPerformed("def_qty_changed");
  }

  public int getDefaultQuantity() {
    // Stays 1 when the lookup, the Integer cast or the unboxing of a null value throws.
    int qty = 1;
    try {
      qty = (Integer) OrderEntrySettings.getInstance().getSettings().getProperty("Default quantity for all orders").getValue();
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Trade Ticket - get default quantity");
    }
    return qty;
  }

}
