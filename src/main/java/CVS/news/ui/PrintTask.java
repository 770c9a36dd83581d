/*
 * Worker thread that prints the dialog's article title and description as text pages, in portrait,
 * through the shared printer. It reads the article and settings when it runs.
 */
package CVS.news.ui;

import CVS.print.Printer;
import CVS.util.WorkerThread;

class PrintTask extends WorkerThread {
   final NewsDialog dialog;

   PrintTask(NewsDialog dialog, String name) {
      super(name);
      this.dialog = dialog;
   }

   @Override
   protected void doWork() {
      Printer printer = Printer.getInstance();
      TextPagePrinter printThread = new TextPagePrinter(this.dialog.article.getTitle(), this.dialog.article.getDescription(), this.dialog.settings);
      printer.printDefault(printThread, Printer.portrait);
   }
}
