/*
 * Contract for a wizard step: run its work, report its error text and name, supply its view,
 * handle cancel, and say whether it is the last step.
 */
package CVS.mdp.wizard;

import CVS.WindowLifecycle;

import javax.swing.JComponent;

interface WizardStep2 extends WindowLifecycle {
   boolean execute();

   String getErrorMessage();

   boolean cancel();

   String getName();

   JComponent getView();

   boolean isLastStep();
}
