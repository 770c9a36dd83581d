/*
 * A runnable task that refreshes the combo editor's marker and colors; AccountListener queues it
 * through invokeLater.
 */
package CVS.orderentry;

import CVS.util.RunnableTask;

class ReloadTask extends RunnableTask {

  ReloadTask(final AccountListener listener) {
    super();
    this.owner = listener;
  }

  @Override
  public void execute() {
    this.owner.combo.editor.refreshColors();
  }

  final AccountListener owner;
}
