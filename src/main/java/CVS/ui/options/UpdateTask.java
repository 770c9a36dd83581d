/*
 * Task requiring a non-null TablesManager; when executed it calls the owner's onSettingsUpdate.
 */
package CVS.ui.options;

import java.util.Objects;

class UpdateTask extends CVS.util.RunnableTask {
   final TablesManager owner;

   UpdateTask(TablesManager owner) {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;

   }

   @Override
	public void execute() {
      owner.onSettingsUpdate();
   }
}
