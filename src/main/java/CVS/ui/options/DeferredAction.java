package CVS.ui.options;

import java.util.Objects;

/**
 * Fetches the days to expiry of one option key in the loader thread, so that sorting the tabs
 * by DTE reads them from the cache; the owner is only null-checked, not kept.
 */
class DeferredAction implements CVS.util.Executable {
   private OptionKey action;

   public DeferredAction(TablesManager owner, OptionKey action) {
      super();
      Objects.requireNonNull(owner);
      this.action = action;
   }

   @Override
	public void execute() {
      this.action.getDte();
   }
}
