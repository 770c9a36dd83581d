/*
 * Action stored by UndoManager: executed on undo or redo, released when discarded.
 */
package CVS.workspace;

public interface Undoable
{
    public void execute();
    public void release();
    public String toString();
}
