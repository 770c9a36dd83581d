/*
 * Queued by SobEditor.onSettingsChanged off the event thread so that the refresh reruns on it.
 */
package CVS.login.connection;

import CVS.util.RunnableTask;

class RefreshCallback extends RunnableTask {
    final SobEditor panel;

    RefreshCallback(SobEditor panel) {
        this.panel = panel;
    }

    @Override
    protected void execute() {
        panel.onSettingsChanged();
    }
}
