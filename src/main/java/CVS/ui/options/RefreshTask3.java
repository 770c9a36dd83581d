/*
 * Task requiring a non-null TablesManager; when executed it asks the owner's tab listener to
 * update.
 */
package CVS.ui.options;

import java.util.Objects;

class RefreshTask3 extends CVS.util.RunnableTask {
   final TablesManager owner;

   RefreshTask3(TablesManager owner) {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;

   }

   @Override
	public void execute() {
      owner.tabListener.update();
   }
}
