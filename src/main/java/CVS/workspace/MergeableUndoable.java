/*
 * Undoable that can absorb a later undoable into itself.
 */
package CVS.workspace;

public interface MergeableUndoable extends Undoable
{
    public boolean merge(MergeableUndoable previous);
}
