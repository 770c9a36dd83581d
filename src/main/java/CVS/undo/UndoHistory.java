package CVS.undo;

import java.util.Stack;

/**
 * Undo history.
 */
public class UndoHistory {

    /**
     * Empty action.
     */
    public static final UndoAction EMPTY_ACTION = new EmptyUndoAction();


    private Stack applied;
    private Stack undone;


    /**
     * Constructor.
     */
    public UndoHistory() {
        applied = new Stack();
        undone = new Stack();
    }


    /**
     * Apply an action.
     * 
     * @param action
     */
    public void execute(UndoAction action) {
        // Null actions are ignored. The action is recorded only after apply returns, so one that
        // throws is not pushed.
        if (action != null) {
            action.apply();
            applied.push(action);
        }
    }


    /**
     * Undo the most recent action applied.
     */
    public void undo() {
        if (canUndo()) {
            // The reverted action moves to the undone stack, most recent on top.
            UndoAction action = (UndoAction) applied.pop();
            action.revert();
            undone.push(action);
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints the applied stack, then three spaces, then the undone stack.
        StringBuffer buffer = new StringBuffer("");
        buffer.append(applied.toString());
        buffer.append("   ");
        buffer.append(undone.toString());
        return buffer.toString();
    }

    /**
     * Is there any undo action available ?
     * 
     * @return true if at least one undo action is available, false otherwise
     */
    public boolean canUndo() {
        return !applied.isEmpty();
    }
}
