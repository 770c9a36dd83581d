package CVS.history.dropdown;

/**
 * Receives the command string of a scroll button, "up" or "down", on each repeat tick.
 */
public interface ScrollListener {

   public void onScroll( String command );
}
