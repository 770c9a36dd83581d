package CVS.workspace;

/**
 * The undo action interface that is used by all types of undoable actions.
 * Each instance represents a single action that has been made to the shapes
 * contained within a workspace. It specifies operations that can be performed
 * in order to restore the workspace to the state it was in before the action.
 */
interface UndoAction {

    /**
     * Returns an action that reverses this action.
     * As the undo functionality operates by collecting sequences of actions that
     * have been performed, it is necessary to keep track of the inverse to
     * each action upon performing the action.
     *
     * @return the UndoAction that is the inverse to this action
     */
    public UndoAction inverse();

    /*
     * Commands the action to apply itself to the workspace.
     */
    public void apply();
}
