package CVS.order.log;

import CVS.CVSApplication;
import CVS.util.RunnableTask;

import java.util.Objects;

import javax.swing.JOptionPane;

/**
 * Shows an export error under the given title; it runs as a task on the event thread.
 */
class ExportMessageTask extends RunnableTask {

    final ExcelExporter exporter;
    final String message;
    final String title;

    ExportMessageTask(ExcelExporter exporter, String message, String title) {
        super();
        Objects.requireNonNull(exporter);
        this.exporter = exporter;
        this.message = message;
        this.title = title;
    }

    @Override
    public void execute() {
        JOptionPane.showMessageDialog(CVSApplication.getInstance().getActiveWindow2(), message, title, JOptionPane.ERROR_MESSAGE);
    }
}
