/*
 * Relays install-task callbacks into a DownloadStep by writing the step's result, errorMessage and
 * running fields, and it switches the step between its progress and waiting panels.
 * DownloadStep.execute polls running, so clearing it in operationFailed or taskStopped is what
 * lets that blocked call return. operationStarted and taskProgress do their UI work on the event
 * thread through OperationStartedTask and ProgressUpdateTask.
 */
package CVS.mdp.wizard;

import CVS.ExtensionsManager.ExtensionsManager.ITaskObserver;
import CVS.ExtensionsManager.Jobs.IJob;
import CVS.util.SwingUtils;

import java.util.Objects;

class DownloadObserver implements ITaskObserver {
   /**
    * Set by the task through setJob and read by DownloadStep.cancel; while it is null, cancel does
    * nothing.
    */
   IJob job;
   final DownloadStep step;

   DownloadObserver(DownloadStep step) {
      Objects.requireNonNull(step);
      this.step = step;
   }

   public void cancel() {
   }

   public boolean isCanceled() {
      return false;
   }

   public IJob getJob() {
      return this.job;
   }

   /**
    * Records the failure for execute to return, then clears running so the polling loop ends.
    */
   public void operationFailed(int operation, String message) {
      this.step.errorMessage = message;
      this.step.result = false;
      this.step.running = false;
      ((WizardPanel) this.step.host).setCancelEnabled(true);
   }

   public void operationStarted(int operation, String text) {
      // Off the event thread the call is re-posted as an OperationStartedTask, which calls back
      // here on the event thread, so the branch below runs only there.
      if (SwingUtils.isOnEventThread()) {
         // Operation code 1 leaves Cancel enabled; every other code disables it.
         if (operation == 1) {
            ((WizardPanel) this.step.host).setCancelEnabled(true);
         } else {
            ((WizardPanel) this.step.host).setCancelEnabled(false);
         }

         // Code 2 puts the text on the waiting panel; any other code puts it above the progress
         // bar.
         if (operation == 2) {
            this.step.messageLabel.setText(text);
            this.step.showWaiting();
         } else {
            this.step.statusLabel.setText(text);
            this.step.showProgress();
         }
      } else {
         SwingUtils.invokeLater(new OperationStartedTask(this, operation, text));
      }

   }

   public void operationStopped(int operation, String text) {
   }

   public void release() {
   }

   public void setJob(IJob job) {
      this.job = job;
   }

   public void setRestartText(String text) {
   }

   public void setTaskLength(int length) {
      // A length of zero or less leaves both the bar's range and the visible panel unchanged.
      if (length > 0) {
         this.step.showProgress();
         this.step.progressBar.setMinimum(0);
         this.step.progressBar.setMaximum(length);
      }

   }

   public void taskProgress(int progress) {
      // Values outside 0..maximum are dropped; with maximum 200, a progress of 250 is ignored.
      if (progress >= 0 && progress <= this.step.progressBar.getMaximum()) {
         SwingUtils.invokeLater(new ProgressUpdateTask(this, progress));
      }
   }

   public void taskStarted() {
      ((WizardPanel) this.step.host).setCancelEnabled(false);
   }

   public void taskStopped() {
      this.step.running = false;
   }
}
