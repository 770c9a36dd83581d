/*
 * Worker thread started by the Print button, which sends every fill in the window, checked or not,
 * to the default printer in portrait orientation.
 */
package CVS.notification.ui;

import CVS.print.Printer;
import CVS.util.WorkerThread;

import java.util.Objects;

class PrintFillsTask extends WorkerThread{

  final FillNotificationWindow window;

  PrintFillsTask(FillNotificationWindow window, String name){
    super(name);
    Objects.requireNonNull(window);
    this.window = window;
  }

  @Override
  protected void doWork(){
    Printer.getInstance().printDefault(
        new FillNotificationPrintable(window.fillList.getNotifications()),
        Printer.portrait
        );
  }
}
