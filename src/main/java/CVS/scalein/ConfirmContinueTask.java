/*
 * Runs on the event thread for ScaleInIceberg when a placement fails. It shows a confirmation
 * dialog quoting the failure message at the owner's parent component and stores the user's choice
 * in the shared ConfirmResult.
 */
package CVS.scalein;

import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.util.MonitorTask;

class ConfirmContinueTask extends MonitorTask
{
  final String message;
  final ConfirmResult result;
  final ScaleInIceberg owner;

  ConfirmContinueTask(ScaleInIceberg owner, String message, ConfirmResult result)
  {
    super();
    this.message = message;
    this.result = result;
    this.owner = owner;
  }

  @Override
  protected void execute()
  {
    String msg = "Iceberg submision intrerrupted at \"" + this.message + "\", do you want to continue?";
    ConfirmationDialog dlg = new ConfirmationDialog(msg, "Ok", "Cancel");
    dlg.showAtComponent(this.owner.parent, true);
    // Stored before destroy, so the order thread blocked in invokeAndWait reads the answer once it
    // returns.
    this.result.confirmed = dlg.wasConfirmed();
    dlg.destroy();
  }
}
