/*
 * Handles the export-complete dialog's buttons. Cancel and Ok both hide the dialog, and Ok then
 * opens the exported file, reporting any failure.
 */
package CVS.util;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ExportActionListener implements StringActionListener {

    final ExportCompleteDialog dialog;

    ExportActionListener(ExportCompleteDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void actionPerformed(String command) {
        // Commands must match exactly and are case-sensitive; any other string does nothing.
        if (command.equals("Cancel")) {
            dialog.setVisible(false);
        } else if (command.equals("Ok")) {
            dialog.setVisible(false);
            try {
                FileUtils2.openFile(dialog.file);
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(), "Opening the exported file");
            }
        }
    }
}
