/*
 * Shows each message as a JOptionPane dialog parented to the tech-support panel; release() returns
 * early when isReleased2 already reports true.
 */
package CVS.crashreport;

import CVS.LifecycleObject;

import javax.swing.JOptionPane;

class DialogMessageSink extends LifecycleObject implements MessageSink {
   final TechSupportPanel panel;

   DialogMessageSink(TechSupportPanel panelNone) {
      this.panel = panelNone;
   }

   @Override
   public void release() {
      if (this.isReleased2()) return;

      super.release();
   }

   @Override
   public void showMessage(String message) {
      JOptionPane.showMessageDialog(this.panel, message);
   }
}
