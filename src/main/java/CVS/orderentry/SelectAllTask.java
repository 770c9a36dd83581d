/*
 * A runnable task that selects all of the combo editor's text; AccountSelectionListener queues it
 * after each selection change, so the next keystroke replaces that text.
 */
package CVS.orderentry;

import CVS.util.RunnableTask;

class SelectAllTask extends RunnableTask {
  /**
   * Constructor
   * @param listener the listener
   */
  SelectAllTask(final AccountSelectionListener listener) {
    super();
    this.listener = listener;
  }

  @Override
  public void execute() {
    this.listener.combo.editor.selectAll();
  }

  final AccountSelectionListener listener;
}
