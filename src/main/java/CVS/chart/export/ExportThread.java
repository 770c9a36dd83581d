package CVS.chart.export;

import CVS.ComponentsV2.state.WaitingThread;

import java.awt.Component;

/**
 * Writes the tabular data to the chosen file while the waiting window named after the task is
 * shown.
 */
class ExportThread extends WaitingThread {

    private final PriceTableModel model;
    private final String fileToExport;
    private final ExportFormat format;

    ExportThread(final Component parent, final String taskName, final PriceTableModel model,
            final String fileToExport, final ExportFormat format) {
        super(parent, taskName);
        this.model = model;
        this.fileToExport = fileToExport;
        this.format = format;
    }

    @Override
    protected void doWork() {
        ExportUtils.exportTabularData(model, fileToExport, format);
    }
}
