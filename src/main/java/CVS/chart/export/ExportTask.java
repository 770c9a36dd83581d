/*
 * Runnable task that tells the user an export finished by showing a completion dialog for the
 * written file over the application's active window, then disposing that dialog.
 */
package CVS.chart.export;

import CVS.CVSApplication;
import CVS.util.ErrorReporter;
import CVS.util.ExportCompleteDialog;
import CVS.util.RunnableTask;

public class ExportTask extends RunnableTask {

    final String filePath;

    public ExportTask(final String filePath) {
        this.filePath = filePath;
    }

    @Override
    protected void execute() {
        try {
            final ExportCompleteDialog exportCompleteDialog = new ExportCompleteDialog(filePath);
            final CVSApplication executor = CVSApplication.getInstance();
            exportCompleteDialog.showAtComponent(executor.getActiveWindow2(), true);
            exportCompleteDialog.dispose();
        } catch (Throwable ex) {
            // Any failure while showing the dialog is reported instead of thrown.
            ErrorReporter.report(ex, getClass(), "ExportUtils - execute()");
        }
    }
}
