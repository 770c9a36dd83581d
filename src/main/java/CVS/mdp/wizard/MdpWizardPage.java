/*
 * Wizard page that removes a market-data provider config. buildSteps creates a new MdpConfig and
 * shares it with a single RemoveMdpStep. That step writes the removed config's name into the
 * shared model, and getSuccessMessage reports that name.
 */
package CVS.mdp.wizard;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.quotes.MdpConfig;

import java.util.HashMap;

public class MdpWizardPage extends WizardPanel {
   private MdpConfig model;

   public MdpWizardPage() {
      super(null);
      this.setTitle(Messages.getMessage("General", "mdp_wizard_title"));
   }

   @Override
   public ObjectListView buildSteps(Object argument) {
      this.model = new MdpConfig();
      ObjectList steps = new ObjectList();
      steps.add(new RemoveMdpStep(this.model));
      return steps.getView();
   }

   @Override
   public String getFailureMessage(WizardStep2 step) {
      String errorMessage = step.getErrorMessage();
      // A step that gave no error text gets a generic message built from "mdp_wizard_fail" with
      // the step's name inserted.
      if (errorMessage != null) {
         return errorMessage;
      } else {
         String name = step.getName();
         HashMap params = new HashMap(1);
         params.put("step_name", name);
         return Messages.getMessage("General", "mdp_wizard_fail", params);
      }
   }

   @Override
   public String getSuccessMessage() {
      HashMap params = new HashMap(1);
      // The name is set by the step's execute, and model exists only after buildSteps has run.
      params.put("mdp_id", this.model.getName());
      return Messages.getMessage("General", "mdp_wizard_remove_success", params);
   }
}
