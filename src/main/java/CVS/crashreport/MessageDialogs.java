/*
 * Shows informational and upload-failure popups through MessageWindow, always on the event thread:
 * a call from another thread re-enters the same method through invokeNowOrLater, and on the event
 * thread the window is shown over the parent and then released.
 */
package CVS.crashreport;

import CVS.util.SwingUtils;
import CVS.ComponentsV2.dialogs.MessageWindow;

import java.awt.Component;

public final class MessageDialogs {
   public static void showInfoDialog(Component parent, String message) {
      if (!SwingUtils.isOnEventThread()) {
         SwingUtils.invokeNowOrLater(() -> {
            showInfoDialog(parent, message);
         });
      } else {
         MessageWindow msgDialog = new MessageWindow(message, MessageWindow.infoLevel);
         msgDialog.showPopupOnTop(parent, true);
         msgDialog.release();
      }

   }

   public static void showUploadResultDialog(Component parent, boolean success, String message) {
      // A successful result shows nothing; only a failure gets a warning popup, followed by
      // notifyPaused on the EventHub.
      if (!success) {
         if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeNowOrLater(() -> {
               showUploadResultDialog(parent, false, message);
            });
         } else {
            MessageWindow msgDialog = new MessageWindow(message, MessageWindow.warningLevel);
            msgDialog.showPopupOnTop(parent, true);
            EventHub.getInstance().notifyPaused();
            msgDialog.release();
         }
      }
   }
}
