package CVS.news2;

/**
 * Notified when a card opens a window or is removed.
 */
public interface CardListener {

  void onCardOpened(NewsCard ris);

  /**
   * Called for a listener only after the user confirms the close dialog.
   */
  void onCardRemoved(NewsCard ris);
}
