package CVS.ladder.view;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Applies a changed quantity override of a quantity override controller on the event thread.
 */
class OverrideApplyTask
extends RunnableTask {
  final QuantityOverrideController controller;
  private OverrideValue state;
  private OverrideValue newState;

  OverrideApplyTask (QuantityOverrideController controller, OverrideValue state, OverrideValue newState) {
    Objects.requireNonNull(controller);
    this.controller = controller;
    this.state = state;
    this.newState = newState;
  }

  @Override
  protected void execute () {
    controller.applyOverride(state, newState);
  }
}
