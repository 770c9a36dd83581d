package CVS.mdp.wizard;

import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Runs the current step on the "Wizard" context. A step that succeeds moves the wizard on; one that
 * fails ends it with the failure message. The new page is then shown on the Swing thread.
 */
class NextStepTask extends RunnableTask {
   final WizardPanel panel;
   final String command;

   NextStepTask(WizardPanel panel, String command) {
      this.panel = Objects.requireNonNull(panel);
      this.command = command;
   }

   @Override
   protected void execute() {
      WizardStep2 step = (WizardStep2) panel.steps.get(panel.currentStep);
      boolean success = step == null || step.execute();
      if (success) {
         panel.currentStep++;
         // Past the last step the wizard has succeeded.
         if (panel.currentStep == panel.steps.size()) {
            panel.outcome = Boolean.TRUE;
         }
      } else {
         // No step stands at steps.size(), so the failure message is shown there.
         panel.failedStep = step;
         panel.outcome = Boolean.FALSE;
         panel.currentStep = panel.steps.size();
      }
      SwingUtils.invokeLater(() -> showNextPage());
   }

   private void showNextPage() {
      panel.buttons.enableControl(command);
      panel.showCurrentStep();
      panel.skipUnneededSteps();
   }
}
