package CVS.undo;

/**
 * Empty undoable action.
 */
class EmptyUndoAction implements UndoAction {

    /**
     * Constructor.
     */
    EmptyUndoAction() {
        // nothing to do.
    }

    /**
     * Do not execute anything (placeholder object).
     */
    @Override
    public void apply() {
        // nothing to do.
    }

    /**
     * Do not revert any change.
     */
    @Override
    public void revert() {
        // nothing done
    }
    

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // A fixed label makes the empty action recognisable when the history stacks are printed.
        return "EMPTY";
    }

}
