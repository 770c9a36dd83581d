/*
 * Task requiring a non-null TablesManager; when executed it removes every tab from the owner's
 * tabs container.
 */
package CVS.ui.options;

import java.util.Objects;

class ClearTask extends CVS.util.RunnableTask {
   final TablesManager owner;

   ClearTask(TablesManager owner) {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;

   }

   @Override
	public void execute() {
      owner.tabs.removeAll();
   }
}
