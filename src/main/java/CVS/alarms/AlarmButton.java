package CVS.alarms;

import CVS.ComponentsV2.buttons.BevelButton;
import CVS.conditionalorders.OrderChangeListener;
import CVS.conditionalorders.ValueHolder;

/**
 * Custom bevel button that enables or disables itself based on alarm state changes.
 * It listens to both alarm and generic order-change events, updating its enabled
 * state whenever related alarm data changes.
 */
@SuppressWarnings("serial")
public class AlarmButton extends BevelButton implements EmailChangeListener,
                                                        OrderChangeListener {

  /**
   * <p>
   * Constructs a new instance of {@code AlarmButton} with the default text.
   * By default, the button starts in a disabled state.
   * </p>
   *
   * @param text the label text for the button
   */
  public AlarmButton(String text) {
    super(text);
    // Stays disabled until an event reports the value 1.
    this.setEnabled(false);
  }

  /**
   * <p>
   * Invoked when an alarm-related state changes.
   * Disables the button for value 0 and enables it for value 1.
   * </p>
   *
   * @param id the alarm identifier indicating updated state
   */
  @Override
  public void onChanged(AlarmId id) {
    // Only 0 and 1 change the state; any other value leaves the button as it is.
    if (id.getValue() == 0) {
      this.setEnabled(false);
    }
    // The isEnabled check skips setEnabled when the button is already enabled.
    if (id.getValue() == 1 && !this.isEnabled()) {
      this.setEnabled(true);
    }
  }

  /**
   * <p>
   * Invoked when an order value changes.
   * Disables the button for value 0 and enables it for value 1.
   * </p>
   *
   * @param valueHolder the value holder containing the updated order value
   */
  @Override
  public void orderChanged(ValueHolder valueHolder) {
    // Same rule as onChanged, so alarm events and order events drive the button in the same way.
    if (valueHolder.getValue() == 0) {
      this.setEnabled(false);
    }
    if (valueHolder.getValue() == 1 && ! this.isEnabled()) {
      this.setEnabled(true);
    }
  }
}
