package CVS.undo;

/**
 * Actions that can be executed or reverted during an application session.
 */
public interface UndoAction {
    /**
     * Execute the action.
     */
    public void apply();
    
    /**
     * Revert the action.
     */
    public void revert();
}
