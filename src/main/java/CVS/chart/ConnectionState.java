package CVS.chart;

import CVS.util.SwingUtils;

import org.apache.poi.ss.usermodel.Workbook;

import java.io.File;
import java.util.Objects;

/**
 * Loads a chosen workbook into an import step off the chooser's call; the sheet is read and the
 * column preview built on the event thread, then the step is laid out again.
 */
class ConnectionState extends Thread {
    final ExcelImportStep step;
    private final File file;
    private final Workbook workbook;

    ConnectionState(ExcelImportStep step, File file, Workbook workbook) {
        super("Chart import - load workbook");
        this.step = Objects.requireNonNull(step);
        this.file = file;
        this.workbook = workbook;
        setDaemon(true);
    }

    @Override
    public void run() {
        // An unreadable file leaves no workbook, and there is nothing to show.
        if (workbook == null) return;
        SwingUtils.invokeLater(() -> {
            step.loadWorkbook(file, workbook);
            step.revalidate();
            step.repaint();
        });
    }
}
