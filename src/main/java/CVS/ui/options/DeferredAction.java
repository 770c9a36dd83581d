package CVS.ui.options;

import java.util.Objects;

/**
 * Activates the given panel when run; the owner is only null-checked, not kept.
 */
class DeferredAction implements CVS.util.Executable {
   private ActivationPanel action;

   public DeferredAction(TablesManager owner, ActivationPanel action) {
      super();
      Objects.requireNonNull(owner);
      this.action = action;
   }

   @Override
	public void execute() {
      this.action.activate();
   }
}
