/*
 * Holds a step name and an enabled flag for WizardListener.onStepChanged; the class has no
 * getters, so nothing here reads them back.
 */
package CVS.mdp.wizard;

public class StepInfo {
   private String name;
   private boolean enabled;

   StepInfo(String name, boolean enabled) {
      this.name = name;
      this.enabled = enabled;
   }
}
