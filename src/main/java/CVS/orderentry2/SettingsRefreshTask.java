/*
 * Task that MarkSettings posts when notification is requested on the Swing event thread; running
 * it calls notifyListeners again, in the context it was posted to.
 */
package CVS.orderentry2;

import CVS.util.RunnableTask;

import java.util.Objects;

class SettingsRefreshTask extends RunnableTask {
    final MarkSettings markSettings;

    SettingsRefreshTask(MarkSettings markSettings2) {
        Objects.requireNonNull(markSettings2);
        this.markSettings = markSettings2;
    }

    @Override
    protected void execute() {
        this.markSettings.notifyListeners();
    }
}
