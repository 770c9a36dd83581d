/*
 * Periodically checks the model's dirty flag and, if it was set, clears it atomically and sends
 * one reset to the model's listener.
 */
package CVS.monitor.model.quote;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ModelRefreshJob extends ScheduledTask {

  final OeDataModel model;

  ModelRefreshJob(OeDataModel model) {
    super();
    Objects.requireNonNull(model);
    this.model = model;
  }

  @Override
  public void execute() {
    if (model.dirty.getAndSet(false)) {
      model.refreshListener.onReset();
    }
  }

}
