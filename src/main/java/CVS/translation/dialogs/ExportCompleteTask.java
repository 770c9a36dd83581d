/*
 * Shows the export-complete popup for a written file. ResourceExporter queues it on the Swing
 * thread after a successful write. The popup is shown over the active window and destroyed once
 * showPopupOnTop returns, and any exception is reported to ErrorReporter rather than thrown.
 */
package CVS.translation.dialogs;

import CVS.CVSApplication;
import CVS.util.ErrorReporter;
import CVS.util.ExportCompleteDialog;
import CVS.util.RunnableTask;

import java.util.Objects;

class ExportCompleteTask extends RunnableTask {
   final String filePath;

   ExportCompleteTask(ResourceExporter resourceExporter, String filePath) {
      super();
      this.filePath = filePath;
      Objects.requireNonNull(resourceExporter);
   }

   @Override
   protected void execute() {
      try {
         ExportCompleteDialog dialog = new ExportCompleteDialog(this.filePath);
         dialog.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
         dialog.destroy();
      } catch (Exception exception) {
         ErrorReporter.report(exception, this.getClass(), "Exception at showing the complete dialog after exporting data");
      }
   }
}
