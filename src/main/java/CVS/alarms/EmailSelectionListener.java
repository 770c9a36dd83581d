package CVS.alarms;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Listener for handling email selection changes in the
 * {@link NotificationRecipientSelectionPanel}.
 * <p>
 * This listener responds to actions performed in the panel, specifically
 * triggering the {@code onEmailSelectionChanged} method when an email
 * selection is made.
 * </p>
 *
 * @see StringActionListener
 */
class EmailSelectionListener implements StringActionListener {
  /**
   * The panel that this listener is associated with.
   */
  final NotificationRecipientSelectionPanel panel;

  /**
   * Constructs an {@code EmailSelectionListener} for the specified panel.
   *
   * @param panel the {@link NotificationRecipientSelectionPanel} associated
   *              with this listener
   * @throws NullPointerException if {@code panel} is {@code null}
   */
  EmailSelectionListener(NotificationRecipientSelectionPanel panel) {
    // Failing at construction keeps every later radio event from reaching a null panel.
    Objects.requireNonNull(panel);

    this.panel = panel;
  }

  /**
   * Executes the action when an email selection change occurs.
   * <p>
   * The panel's {@code onEmailSelectionChanged} method is invoked; the
   * action command itself is not used.
   * </p>
   *
   * @param string the action command representing the selected email option
   */
  @Override
  public void actionPerformed(String string) {
    // Every command triggers the update, because the panel reads the radios' state itself; the
    // same listener serves all three radios.
    panel.onEmailSelectionChanged();
  }
}
