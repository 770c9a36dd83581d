/*
 * Callbacks for a change of step, carrying a StepInfo, and for completion of the wizard.
 */
package CVS.mdp.wizard;

public interface WizardListener {
   void onStepChanged(StepInfo info);

   void onFinish();
}
