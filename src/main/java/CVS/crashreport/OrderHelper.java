package CVS.crashreport;

import CVS.util.ProgressDialog;

import java.awt.Component;

/**
 * Runs the tech support upload off the event thread behind a progress dialog, then releases the
 * panel that was hidden while it ran.
 */
class OrderHelper extends ProgressDialog {
   private final TechSupportPanel panel;

   OrderHelper(TechSupportPanel panel, Component owner, UploadJob uploader) {
      super(owner, uploader);
      this.panel = panel;
   }

   @Override
   protected void doWork() {
      try {
         this.panel.runUpload(this);
      } finally {
         this.panel.active = true;
         this.panel.release();
      }
   }
}
