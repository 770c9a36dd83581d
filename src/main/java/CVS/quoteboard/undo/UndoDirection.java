package CVS.quoteboard.undo;

/**
 * Keeps track of whether the action should undo or redo changes to the quote board table
 */
public enum UndoDirection
{
    /**
     * DragAction reads this only to order the points in its text.
     */
    UNDO,
    REDO;
}
