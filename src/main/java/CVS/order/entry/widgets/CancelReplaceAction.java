package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs a button command of the cancel/replace preview from the queue: "Submit" saves the
 * contingencies into the ticket and confirms the preview, "Cancel" dismisses it, and any other
 * command (a field change) copies the fields into the ticket and is handed to the window.
 */
class CancelReplaceAction extends RunnableTask {
  final CancelReplacePreviewDialog dialog;
  final String command;

  CancelReplaceAction(CancelReplacePreviewDialog dialog, String command) {
    this.dialog = Objects.requireNonNull(dialog);
    this.command = Objects.requireNonNull(command);
  }

  @Override
  protected void execute() {
    if ("Submit".equals(command)) {
      dialog.saveContingencies();
      dialog.setHostVisible(true);
    } else if ("Cancel".equals(command)) {
      dialog.setHostVisible(false);
    } else {
      dialog.onOrderTypeChanged();
      dialog.updateTicket();
      dialog.dialogHost.handleAction(command);
    }
  }
}
