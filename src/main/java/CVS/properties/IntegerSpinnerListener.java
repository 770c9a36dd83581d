package CVS.properties;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

/**
 * Enter stores the editor value in the owning property; Escape shows the stored value again.
 */
class IntegerSpinnerListener implements StartStopListener {

  final IntegerSpinnerProperty owner;

  IntegerSpinnerListener(IntegerSpinnerProperty owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void onStart() {
    owner.syncFromComponent(owner.getName());
  }

  @Override
  public void onStop() {
    owner.updateComponent(owner.getValue());
  }

}
