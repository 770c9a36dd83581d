package CVS.alarms;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * A listener for handling the "Apply" button action in the notification
 * recipient selection panel.
 * <p>
 * This listener triggers the panel's {@code onApply} method when the "Apply"
 * action is performed.
 * </p>
 *
 * @see StringActionListener
 */
class ApplyListener implements StringActionListener {
  /**
   * The panel that this listener is associated with.
   */
  final NotificationRecipientSelectionPanel panel;

  /**
   * Constructs an {@code ApplyListener} for the specified panel.
   *
   * @param panel the {@link NotificationRecipientSelectionPanel} associated
   *              with this listener
   * @throws NullPointerException if {@code panel} is {@code null}
   */
  ApplyListener(NotificationRecipientSelectionPanel panel) {
    // Failing at construction keeps actionPerformed from reaching a null panel on a later click.
    Objects.requireNonNull(panel);

    this.panel = panel;
  }

  /**
   * Executes the action when the "Apply" button is pressed.
   * <p>
   * If the action command is "Apply", the panel's {@code onApply} method is
   * invoked.
   * </p>
   *
   * @param string the action command, expected to be "Apply"
   * @throws NullPointerException if {@code string} is {@code null}
   */
  @Override
  public void actionPerformed(String string) {
    // The match is exact and case-sensitive, so any other command is ignored; calling equals on
    // the argument makes a null command throw.
    if (string.equals("Apply")) {
      panel.onApply();
    }
  }
}
