/*
 * Callback pair: FavouritesManager calls placeUds after favourite edits, refresh after loading.
 */
package CVS.uds.ui;

public interface UdsActionListener {
  public abstract void refresh();

  public abstract void placeUds();
}
