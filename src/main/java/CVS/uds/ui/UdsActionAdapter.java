package CVS.uds.ui;

/** Forwards favourites events to the owner list. */
class UdsActionAdapter implements UdsActionListener {
  /** @param owner FavouriteTemplatesList owner */
  UdsActionAdapter(FavouriteTemplatesList owner) {
    if (owner == null) {
      throw new NullPointerException();
    }
    this.owner = owner;
  }

  /** Asks the owner list to refresh data. */
  @Override
  public void refresh() {
    // refresh maps to reloading favourites from the store.
    owner.refreshFavouritesFromStore();
  }

  /**
   * Asks the owner list to recreate its internal data structs after adding/removing a
   * favourite.
   */
  @Override
  public void placeUds() {
    // placeUds signals a favourite was added or removed, so the owner rebuilds its data.
    owner.refreshFavourites();
  }

  /** FavouriteTemplatesList owner */
  final FavouriteTemplatesList owner;

}
