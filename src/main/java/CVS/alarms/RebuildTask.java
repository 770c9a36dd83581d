/*
 * Rebuilds an AlarmDialog once refresh finds a message that was absent before: it clears the
 * children, recreates them via createContentPane, lays them out again with validate, then calls
 * onAction.
 */
package CVS.alarms;

import java.util.Objects;

import CVS.util.RunnableTask;

// Rebuilds the content of an alarm dialog.
class RebuildTask extends RunnableTask {
        RebuildTask(AlarmDialog alarmDialog) {
            super();        
            this.dialog = Objects.requireNonNull(alarmDialog);
        }
        
        final AlarmDialog dialog;

        @Override
        public void execute() {
            // Must run before createContentPane, or the new panels would be added next to the old
            // ones.
            dialog.removeAll();
            dialog.createContentPane();
            dialog.validate();
            dialog.onAction();
        }

    }
