package CVS.alarms;

import CVS.util.RunnableTask;

import java.awt.Component;

/**
 * Creates the alarms panel once and reuses it until AlarmManager.shutdown clears it.
 */
class ShowDialogTask extends RunnableTask {
  final Component component;

  ShowDialogTask(final Component comp) {
    super();
    component = comp;
  }

  @Override
  public void execute() {
    if (AlarmManager.alertDialog == null) {
      AlarmManager.alertDialog = new AlarmsPanel();
    }
    AlarmManager.alertDialog.showAtComponent(component, false);
  }
}
