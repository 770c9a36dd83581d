package CVS.history.dropdown;

/**
 * Tells a subscriber that the shared server history has changed.
 */
public interface HistoryListener {

   public void onEntriesUpdated();
}
