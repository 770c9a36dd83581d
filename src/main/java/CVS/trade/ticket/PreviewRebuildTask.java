/*
 * Wraps a PreviewPane in a RunnableTask so its refreshPreview can be queued and run later on the
 * event thread.
 */
package CVS.trade.ticket;

import CVS.util.RunnableTask;

import java.util.Objects;

class PreviewRebuildTask extends RunnableTask {

  final PreviewPane preview;

  PreviewRebuildTask(PreviewPane pane) {
    super();
    this.preview = Objects.requireNonNull(pane);
  }

  @Override
  protected void execute() {
    preview.refreshPreview();
  }

}
