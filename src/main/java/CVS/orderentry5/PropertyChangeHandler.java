/*
 * Reacts to two kinds of setting changes: the group-orders option resets the panel's account, and
 * either button background colour reruns the submit-state update.
 */
package CVS.orderentry5;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class PropertyChangeHandler implements PropertyListener {
  final OrderEntryPanel view;

  PropertyChangeHandler(OrderEntryPanel view) {
    Objects.requireNonNull(view);
    this.view = view;
  }

  @Override
  public void propertyChanged(Property property) {
    String name = property.getName();
    if (name.equals("Place Group Orders when in Group View")) {
      view.resetAccount();
    }
    // Changing either button colour reruns the submit-state update with false.
    if (name.equals("Op Buy Button BG") || name.equals("Op Sell Button BG")) {
      view.updateSubmitState(false);
    }
  }
}
