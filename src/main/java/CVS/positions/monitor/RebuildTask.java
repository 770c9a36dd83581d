package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task which rebuilds an {@link ExpandEditor} when run.
 */
class RebuildTask extends RunnableTask {

   final ExpandEditor editor;

   /**
    * Instantiates a new <code>RebuildTask</code>.
    * 
    * @param editor
    *           the editor to rebuild
    */
   RebuildTask(ExpandEditor editor) {
      super();
      Objects.requireNonNull(editor);
      this.editor = editor;
   }

   /**
    * Rebuilds the editor.
    */
   @Override
   protected void execute() {
       // Runs on the UI thread, so rebuild does its work at once instead of reposting itself.
       editor.rebuild();
   }

}
