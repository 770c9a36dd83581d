/*
 * A queued task that, when run, rebuilds the layout of the editor held by the given
 * PriceEditorPropertyListener.
 */
package CVS.contract;

import CVS.util.RunnableTask;

import java.util.Objects;

class PriceEditorLayoutTask extends RunnableTask {
   final PriceEditorPropertyListener listener;

   PriceEditorLayoutTask(PriceEditorPropertyListener listener) {
      Objects.requireNonNull(listener);
      this.listener = listener;
   }

   @Override
   public void execute() {
      this.listener.editor.rebuildLayout();
   }
}
