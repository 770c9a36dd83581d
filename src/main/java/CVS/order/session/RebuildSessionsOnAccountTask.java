/*
 * A runnable task, scheduled by setAccount, that runs rebuildSessions on the given editor. A null
 * editor is rejected at construction.
 */
package CVS.order.session;

import CVS.util.RunnableTask;

import java.util.Objects;

class RebuildSessionsOnAccountTask
  extends RunnableTask {

  final OrderSessionEditor editor;

  RebuildSessionsOnAccountTask( OrderSessionEditor editor) {
    super();
    Objects.requireNonNull(editor);
    this.editor = editor;
  }

  @Override
  protected void execute() {
    editor.rebuildSessions();
  }

}
