package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * The <code>RenameFocusAction</code> action.
 *
 */
class RenameFocusAction extends RunnableTask
{
   /** The action target window. */
   final RenameWorkspaceWindow window;

   /**
    * Constructs a new <code>RenameFocusAction</code> instance.
    *
    * @param window the action target window.
    */
   RenameFocusAction(RenameWorkspaceWindow window)
   {
      // Rejects a null window at once, because execute dereferences it later.
      Objects.requireNonNull(window);

      this.window = window;
   }

   /**
    * The action execution. Requests the focus for the name input component
    * and performs the 'select all' operation (so the name is preselected).
    */
   @Override
   protected void execute()
   {
      // Focus is requested before selecting, so typing replaces the whole preselected name.
      window.input.requestFocusInWindow();
      window.input.selectAll();
   }
}
