/*
 * Scheduled task that calls resizePatch, when it runs, on the dialog held by the given browser
 * listener.
 */
package CVS.news.ui;

import CVS.util.ScheduledTask;

class ResizePatchTask extends ScheduledTask {
   final BrowserPageListener listener;

   ResizePatchTask(BrowserPageListener listener) {
      super();
      this.listener = listener;
   }

   @Override
   public void execute() {
      this.listener.dialog.resizePatch();
   }
}
