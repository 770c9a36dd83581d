package CVS.alarms;

import CVS.util.RunnableTask;

import java.awt.Component;

/**
 * Creates the alarms panel once and reuses it until AlarmsManager.destroy clears it.
 */
class ShowDialogTask extends RunnableTask {
  final Component component;

  ShowDialogTask(final Component comp) {
    super();
    component = comp;
  }

  @Override
  public void execute() {
    if (AlarmsManager.alertDialog == null) {
      AlarmsManager.alertDialog = new AlarmsPanel();
    }
    AlarmsManager.alertDialog.show(component, false);
  }
}
