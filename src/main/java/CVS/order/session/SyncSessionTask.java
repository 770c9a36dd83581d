/*
 * A runnable task, scheduled by setSessionType, that selects the editor's current sessionType in
 * its session combo when executed.
 */
package CVS.order.session;

import CVS.util.RunnableTask;

import java.util.Objects;

class SyncSessionTask
  extends RunnableTask {

  final OrderSessionEditor editor;

  SyncSessionTask( OrderSessionEditor editor) {
    super();
    Objects.requireNonNull(editor);
    this.editor = editor;
  }

  @Override
  protected void execute() {
    editor.syncSessionCombo();
  }

}
