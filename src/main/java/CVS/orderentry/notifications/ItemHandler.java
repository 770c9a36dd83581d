package CVS.orderentry.notifications;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * The order quantity radios: the chosen radio sets the "Quantity type" setting, and the custom
 * quantity editors are enabled only for the custom choice.
 */
class ItemHandler implements StringActionListener {

  final OrderEntryProperties dialog;

  ItemHandler(OrderEntryProperties dialog) {
    this.dialog = Objects.requireNonNull(dialog);
  }

  @Override
  public void actionPerformed(String command) {
    String type;
    if (command.equals("Use default quantity for all orders")) {
      type = "Use default quantity";
    } else if (command.equals("Use most recent quantity for the next order")) {
      type = "Use most recent quantity";
    } else if (command.equals("Custom order quantity")) {
      type = "Use custom quantity";
    } else {
      return;
    }
    dialog.accounts.getProperty("Quantity type").setValue(type);
    dialog.setQuantityEnabled(type.equals("Use custom quantity"));
  }
}
