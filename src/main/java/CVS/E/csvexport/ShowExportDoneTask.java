package CVS.E.csvexport;

import java.util.Objects;

/**
 * Runs on the Swing thread once an export is written: shows the window that offers to open the
 * output directory, over the report panel.
 */
class ShowExportDoneTask
      implements Runnable {

   final ReportPanel panel;

   ShowExportDoneTask(ReportPanel panel) {
      Objects.requireNonNull(panel);
      this.panel = panel;
   }

   @Override
   public void run() {
      ExportDonePanel done = new ExportDonePanel(panel.outputFile);
      // Modal: returns once the window is hidden by one of its buttons.
      done.showDialog(panel, true);
      done.destroy();
   }
}
