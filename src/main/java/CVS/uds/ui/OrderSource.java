package CVS.uds.ui;

import CVS.util.TimerTask;

import java.util.Objects;

/**
 * Timer task that saves the favourite templates after they changed.
 */
class OrderSource extends TimerTask {

  final FavouritesManager owner;

  OrderSource(FavouritesManager owner) {
    this.owner = Objects.requireNonNull(owner);
  }

  /** The flag is cleared first, so a change made while saving is saved on the next tick. */
  @Override
  public void execute() {
    if (owner.isDirty()) {
      owner.setDirty(false);
      owner.persistFavourites();
    }
  }
}
