/*
 * Receives UndoManager's current undo and redo availability.
 */
package CVS.workspace;

public interface UndoStateListener
{
    void setUndoEnabled(boolean value);
    void setRedoEnabled(boolean value);
}
