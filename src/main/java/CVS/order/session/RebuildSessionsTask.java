/*
 * A runnable task, scheduled by setOrder, that rebuilds the editor's session combo. A null editor
 * is rejected at construction.
 */
package CVS.order.session;

import CVS.util.RunnableTask;

import java.util.Objects;

class RebuildSessionsTask
  extends RunnableTask {

  final OrderSessionEditor editor;

  RebuildSessionsTask( OrderSessionEditor editor) {
    super();
    Objects.requireNonNull(editor);
    this.editor = editor;
  }

  @Override
  protected void execute() {
    editor.rebuildSessions();
  }

}
