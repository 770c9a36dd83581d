package CVS.scalein;

import java.util.Objects;

/**
 * Connects the parts of the scale-in iceberg dialog to it: quick setup range changes, the add
 * button and the remove buttons of the leg rows.
 */
class ComponentsContingency implements RangeListener, AddListener, ValueListener {
  final ScaleInIcebergDialog owner;

  ComponentsContingency(ScaleInIcebergDialog owner) {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void onRangeChanged() {
    this.owner.rebuildLegs();
  }

  @Override
  public void onAdd() {
    this.owner.addLeg();
  }

  /**
   * A leg row reports the index of the leg to remove.
   */
  @Override
  public void onValueChanged(int index) {
    this.owner.removeLeg(index);
  }
}
