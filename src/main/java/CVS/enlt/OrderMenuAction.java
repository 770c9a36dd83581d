/*
 * Swing action for one popup menu entry. It holds a caption, an action command and an optional
 * icon, tooltip, mnemonic and accelerator, and when fired it hands the event's action command to
 * the owning popup menu's performAction.
 */
package CVS.enlt;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * An action of the order popup menu; passes its action command on to the popup.
 */
class OrderMenuAction extends AbstractAction {
  final OrderPopupMenu popup;

  public OrderMenuAction(OrderPopupMenu popup, String caption, String command) {
    // The short form leaves icon, tooltip, mnemonic and accelerator unset.
    this(popup, caption,
         null /* icon */,
         null /* tooltip */,
         null /* mnemonic */,
    command,
         null /* accelerator key */);
  }

  public OrderMenuAction(OrderPopupMenu popup,
                         String caption,
                         ImageIcon icon,
                         String description,
                         Integer mnemonic,
                         String command,
                         KeyStroke accelerator) {

    super(caption, icon);
    this.popup = Objects.requireNonNull(popup);
    putValue(ACTION_COMMAND_KEY, command);
    putValue(SHORT_DESCRIPTION, description);
    putValue(MNEMONIC_KEY, mnemonic);
    putValue(ACCELERATOR_KEY, accelerator);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      String command = e.getActionCommand();
      // A menu item built from this action takes its action command from ACTION_COMMAND_KEY, so
      // the command set in the constructor arrives here.
      popup.performAction(command);
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass());
    }
  }
}
