package CVS.scalein;

import java.util.Objects;

/**
 * Connects the parts of the scale-in limit dialog to it: quick setup limit changes, the add
 * button and the remove buttons of the leg rows.
 */
class Calendar2 implements LimitListener, AddListener, LegRemovedListener {
  final ScaleInLimitDialog owner;

  Calendar2(ScaleInLimitDialog owner) {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void onLimitChanged() {
    this.owner.rebuildLegs();
  }

  @Override
  public void onAdd() {
    this.owner.addLeg();
  }

  @Override
  public void onRemove(int index) {
    this.owner.removeLeg(index);
  }
}
