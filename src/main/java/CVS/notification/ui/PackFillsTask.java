package CVS.notification.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Lets pack run packFillNotifications on the event thread through invokeAndWait.
 */
class PackFillsTask extends RunnableTask {

  final FillNotificationWindow window;

  PackFillsTask(FillNotificationWindow window){
    Objects.requireNonNull(window);
    this.window = window;
  }

   @Override
   public void perform(){
    window.packFillNotifications();
   }
 }
