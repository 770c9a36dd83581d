package CVS.uds.ui;

import CVS.util.WorkerThread;

class FavouritesLoaderThread extends WorkerThread {
  /** @param owner FavouritesManager owner */
  public FavouritesLoaderThread(FavouritesManager owner) {
    super("SB - Loading favourites thread");
    if (owner == null) {
      throw new NullPointerException();
    }
    this.owner = owner;
  }

  /** Calls the favourites manager to load the favourites and refresh the favourites bar. */
  @Override
  protected void doWork() {
    // Loading comes before the refresh so listeners see the loaded list. Both run off the calling
    // thread.
    owner.loadFavourites();
    owner.fireRefresh();
  }

  /** The owner FavouritesManager */
  final FavouritesManager owner;

}
