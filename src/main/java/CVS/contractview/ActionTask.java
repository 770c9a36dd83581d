/*
 * A runnable task that, when executed, calls dispatch on the target held by its owning
 * ReadinessGate.
 */
package CVS.contractview;

import java.util.Objects;

import CVS.util.RunnableTask;

class ActionTask
  extends RunnableTask {

  final ReadinessGate owner;

  ActionTask(ReadinessGate owner) {
    super();
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  protected void execute() {
    owner.target.dispatch();
  }


}
