/*
 * Pairs one undo action with its matching redo action. The owner argument is only checked for null
 * and is not stored.
 */
package CVS.workspace;

import java.util.Objects;

class UndoEntry
{
    private Undoable undo;
    private Undoable redo;

    public UndoEntry(UndoManager owner, Undoable undo, Undoable redo)
    {
        Objects.requireNonNull(owner);
        this.undo = undo;
        this.redo = redo;
    }

    public Undoable getUndo()
    {
        return undo;
    }

    public Undoable getRedo()
    {
        return redo;
    }

    /**
     * Package-private so that only UndoManager can replace the redo side when merging.
     */
    final void setRedo(Undoable redo)
    {
        this.redo = redo;
    }
}
