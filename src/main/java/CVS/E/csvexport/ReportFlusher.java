/*
 * Repeatedly moves the text that the ReportWriter has logged into its panel while the export runs.
 */
package CVS.E.csvexport;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class ReportFlusher
      extends ScheduledTask {

   final ReportWriter reportWriter;

   ReportFlusher(ReportWriter writer) {
      Objects.requireNonNull(writer);
      reportWriter = writer;
   }

   @Override
   public void execute() {
      String s;
      // Copying and clearing under the writer's log lock means no line is lost or shown twice.
      synchronized (reportWriter.output) {
         s = reportWriter.output.toString();
         reportWriter.output.setLength(0);
      }
      SwingUtils.invokeLater(() -> reportWriter.panel.appendOutput(s));
   }

}
