package CVS.orders.excel;

import CVS.util.FileUtils2;
import CVS.util.RunnableTask;

import java.io.File;
import java.util.Objects;

/**
 * Opens the exported workbook with the desktop's default application.
 */
class OpenFileTask extends RunnableTask {
   final OrderExportDialog owner;
   final String excelFile;

   OpenFileTask(final OrderExportDialog theOwner, final String excelFile) {
      owner = Objects.requireNonNull(theOwner);
      this.excelFile = excelFile;
   }

   @Override
   protected void execute() {
      if (excelFile != null) {
         FileUtils2.openFile(new File(excelFile));
      }
   }
}
