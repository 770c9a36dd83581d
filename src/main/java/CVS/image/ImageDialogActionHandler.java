/*
 * Turns commands from the file chooser and the key bindings into a dialog result. An approve with
 * a selected file remembers that file's folder and marks the dialog approved. Every command that
 * reaches the end stores the filter's type and closes the dialog.
 */
package CVS.image;

import CVS.ComponentsV2.listener.ActionListenerAdapter;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.FileUtils2;

import java.awt.event.ActionEvent;
import java.util.Objects;

class ImageDialogActionHandler extends ActionListenerAdapter implements StringActionListener {
    final ImageSavingDialog dialog;

    ImageDialogActionHandler(ImageSavingDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void handleAction(ActionEvent event) {
        actionPerformed(event.getActionCommand());
    }

    @Override
    public void actionPerformed(String actionCommand) {
        if (actionCommand.equals("ApproveSelection")) {
            // An approve with no file selected returns here, which leaves the dialog open and not
            // approved.
            if (dialog.getSelectedFile() == null) {
                return;
            }
            FileUtils2.saveLastFolderPath(dialog.getSelectedFile().getParent(), "ImageSavingDialog");
            dialog.approved = true;
        }
        dialog.saveTypeFromFilter();
        dialog.requestClose();
    }
}
