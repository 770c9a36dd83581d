/*
 * Task that shows an error-level MessageWindow titled "Error" over the given
 * ConnectionSettingsStep, saying the password is missing.
 */
package CVS.mdp.wizard;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.RunnableTask;

import java.util.Objects;

class ShowPasswordErrorTask extends RunnableTask {
   final ConnectionSettingsStep controller;

   ShowPasswordErrorTask(ConnectionSettingsStep controller) {
      super();
      Objects.requireNonNull(controller);
      this.controller = controller;
   }

   @Override
   protected void execute() {
      (new MessageWindow("Password is missing!", true, MessageWindow.errorLevel)).showPopupTitled(this.controller, "Error", true);
   }
}
