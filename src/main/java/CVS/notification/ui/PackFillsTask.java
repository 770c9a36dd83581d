/*
 * Runnable that FillNotificationWindow.pack hands to invokeAndWait, so packFillNotifications runs
 * on the event thread.
 */
package CVS.notification.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

class PackFillsTask extends RunnableTask {

  final FillNotificationWindow window;

  PackFillsTask(FillNotificationWindow window){
    Objects.requireNonNull(window);
    this.window = window;
  }

   @Override
   protected void execute(){
    window.packFillNotifications();
   }
 }
