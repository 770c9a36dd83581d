/*
 * Saves the dialog's global settings holder on a named worker thread, so applySettings starts the
 * save and returns without waiting.
 */
package CVS.M.panels;

import CVS.util.WorkerThread;

import java.util.Objects;

class PropertiesTransferTask extends WorkerThread {
    final PreferencesDialog dialog;

    PropertiesTransferTask(PreferencesDialog owner, String threadName) {
        super(threadName);
        Objects.requireNonNull(owner);
        dialog = owner;
    }

    @Override
    public void doWork() {
        dialog.settingsHolder.save();
    }
}
