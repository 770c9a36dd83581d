package CVS.workspace;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

/**
 * Listens to the storage check boxes of the save-settings dialog: a change of either box updates
 * the Yes button, Enter answers Yes and Escape answers Cancel.
 */
class StorageChoiceListener implements CheckListener, StartStopListener {

    final SaveSettingsDialog dialog;

    StorageChoiceListener(SaveSettingsDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void checkPerformed(String name, boolean checked) {
        dialog.applySelection(name, checked);
    }

    @Override
    public void onStart() {
        dialog.handleButton("Yes");
    }

    @Override
    public void onStop() {
        dialog.handleButton("Cancel");
    }
}
