/*
 * Task requiring a non-null TablesManager; when executed it calls the owner's
 * onFuturesPricesModified.
 */
package CVS.ui.options;

import java.util.Objects;

class RebuildTask extends CVS.util.RunnableTask {
   final TablesManager owner;

   RebuildTask(TablesManager owner) {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;

   }

   @Override
	protected void execute() {
      owner.onFuturesPricesModified();
   }
}
