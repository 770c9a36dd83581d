package CVS.uds.ui;

class FavouritesEventListener implements CVS.ByteEventListener {
  /** @param manager FavouritesManager manager */
  FavouritesEventListener(FavouritesManager manager) {
    if (manager == null) {
      throw new NullPointerException();
    }
    this.owner = manager;
  }

  /** @param event byte: 1 loads the favourites, 2 saves them */
  @Override
  public void onEvent(byte event) {
    // Event values other than 1 and 2 are ignored.
    if (event == 1) {
      owner.loadFavourites();
    } else if (event == 2) {
      owner.persistFavourites();
    }
  }

  /** FavouritesManager owner */
  final FavouritesManager owner;

}
