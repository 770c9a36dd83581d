/*
 * Moves the exporter's accumulated log text into the progress popup on each scheduled run. The
 * buffer is copied and emptied under its lock, so lines appended by the export at the same time
 * are not lost, and the text is appended to the popup on the Swing thread.
 */
package CVS.translation.dialogs;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class LogFlushTask extends ScheduledTask {
   final ResourceExporter exporter;

   LogFlushTask(ResourceExporter exporter) {
      super();
      Objects.requireNonNull(exporter);
      this.exporter = exporter;
   }

   @Override
   public void execute() {
      String text;
      synchronized(this.exporter.log) {
         text = this.exporter.log.toString();
         this.exporter.log.setLength(0);
      }

      SwingUtils.invokeLater(() -> this.exporter.progressDialog.appendText(text));
   }
}
