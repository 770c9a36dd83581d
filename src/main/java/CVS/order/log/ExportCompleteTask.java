package CVS.order.log;

import CVS.CVSApplication;
import CVS.util.RunnableTask;

import java.util.Objects;

import javax.swing.JOptionPane;

/**
 * Tells the user where the export was written; it runs as a task on the event thread.
 */
class ExportCompleteTask extends RunnableTask {

    final ExcelExporter exporter;
    final String fileName;

    ExportCompleteTask(ExcelExporter exporter, String fileName) {
        super();
        Objects.requireNonNull(exporter);
        this.exporter = exporter;
        this.fileName = fileName;
    }

    @Override
    public void execute() {
        JOptionPane.showMessageDialog(CVSApplication.getInstance().getActiveWindow2(), "Exported to " + fileName, "Export to Excel", JOptionPane.INFORMATION_MESSAGE);
    }
}
