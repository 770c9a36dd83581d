package CVS.whatif;

/**
 * Represents a listener interested in being notified of changes occurred to
 * a watched positions set.
 **/
public interface PositionListener {
    /**
     * Executed when the <code>PositionWatcher</code> this listener is
     * listening to has changed the underlying position set.
     * 
     * @see PositionWatcher
     **/
    public void onPositionsChanged();
}
