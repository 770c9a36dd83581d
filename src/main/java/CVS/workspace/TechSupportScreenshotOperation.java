/*
 * Long-running operation for tech support. doWork dumps the order entry frames, captures a
 * screenshot of every displayable frame, then resets the capture. complete then shows the upload
 * panel over the workspaces frame and disposes it when showPopupTitled returns. prepare does
 * nothing.
 */
package CVS.workspace;

import CVS.crashreport.TechSupportPanel;
import CVS.i18n.Messages;
import CVS.orderentry.dump.CacheDump;
import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;
import CVS.util.ScreenshotCapture;

import java.awt.Frame;
import java.util.Objects;

class TechSupportScreenshotOperation extends LargeOperation {
   final WorkspacesFrame frame;

   TechSupportScreenshotOperation(WorkspacesFrame frame, boolean modal) {
      super(modal);
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public void prepare() {
   }

   @Override
   public void doWork() {
      CacheDump.dumpOrderEntryFrames();
      ScreenshotCapture capture = ScreenshotCapture.getInstance();

      try {
         int count = 0;
         // The array has one slot per frame, but only displayable frames are stored. Slots past
         // count stay null in the array given to captureApp.
         Frame[] frames = new Frame[Frame.getFrames().length];
         Frame[] allFrames = Frame.getFrames();

         for(int index = 0; index < allFrames.length; ++index) {
            Frame candidate = allFrames[index];
            if (candidate.isDisplayable()) {
               frames[count++] = candidate;
            }
         }

         capture.captureApp(frames);
      } catch (Exception e) {
         // A failed capture is reported, and the reset below still runs.
         ErrorReporter.report(e, this.getClass(), "CVSWorkspacesFrame - workspaces_actionPerformed / TECH_SUPPORT_SCREENSHOT");
      }

      // Runs after both success and a reported failure, so the capture singleton is reset each
      // time.
      ScreenshotCapture.reset();
   }

   @Override
   public void complete() {
      TechSupportPanel panel = new TechSupportPanel();
      panel.showPopupTitled(this.frame, Messages.getMessage("General", "upload_window_title"), true);
      panel.dispose();
   }
}
