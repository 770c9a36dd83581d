package CVS.ComponentsV2.buttons;

import CVS.ComponentsV2.listener.ToggleListener;

import java.util.Objects;

//The button forwarder that receives all state change requests from the set of buttons.
class ToggleForwarder implements ToggleListener {

  final ToggleGroup group;

  ToggleForwarder(ToggleGroup group) {
    Objects.requireNonNull(group);
    this.group = group;
  }

  /**
   * Passes each button's toggle straight to the group, which keeps the selection exclusive.
   */
  @Override
  public void onToggle(String caption, boolean toggle) {
    group.onToggle(caption, toggle);
  }
}
