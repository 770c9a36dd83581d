/*
 * Persists alarm settings when run, skipping the write unless the manager or its alarm sound has
 * unsaved changes.
 */
package CVS.alarms;

import CVS.util.RunnableTask;

import java.util.Objects;

class SaveSettingsTask extends RunnableTask {
  final AlarmManager manager;

  SaveSettingsTask(final AlarmManager mgr) {
    super();
    // Fails at construction, rather than later in execute, when no manager is given.
    Objects.requireNonNull(mgr);
    manager = mgr;
  }

  @Override
  protected void execute() {
    if (manager.dirty || manager.alarmSound.isDirty()) {
      manager.saveSettings();
    }
  }
}
