/*
 * Maps the OK and Cancel commands, case-insensitively, onto the place-orders dialog's confirmed
 * flag, then closes the dialog; other strings are ignored.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class PlaceOrdersDialogListener implements StringActionListener {
  final PlaceOrdersDialog dialog;

  PlaceOrdersDialogListener(PlaceOrdersDialog panel) {
    Objects.requireNonNull(panel);
    dialog = panel;
  }

  @Override
  public void actionPerformed(String string) {
    if (string.equalsIgnoreCase("Ok")) {
      dialog.confirmed = true;
      dialog.requestClose();
    }
    if (string.equalsIgnoreCase("Cancel")) {
      dialog.confirmed = false;
      dialog.requestClose();
    }
  }
}
