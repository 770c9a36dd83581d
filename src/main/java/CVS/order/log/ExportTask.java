package CVS.order.log;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Writes the exporter's sessions to the chosen file off the event thread; a failure is shown to
 * the user.
 */
class ExportTask extends RunnableTask {

    final ExcelExporter exporter;
    final String fileName;

    ExportTask(ExcelExporter exporter, String fileName) {
        super();
        Objects.requireNonNull(exporter);
        this.exporter = exporter;
        this.fileName = fileName;
    }

    @Override
    public void execute() {
        try {
            exporter.writeWorkbook(fileName);
        } catch (Throwable t) {
            exporter.showError("Could not export to " + fileName + ": " + t.getMessage(), "Export to Excel");
        }
    }
}
