/*
 * A runnable task that reruns the editor's refreshSession. refreshSession posts it when called off
 * the event thread.
 */
package CVS.order.session;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshSessionTask
  extends RunnableTask {

  final OrderSessionEditor editor;

  RefreshSessionTask( OrderSessionEditor editor) {
    super();
    Objects.requireNonNull(editor);
    this.editor = editor;
  }

  @Override
  protected void execute() {
    editor.refreshSession();
  }

}
