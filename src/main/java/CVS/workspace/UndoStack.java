/*
 * Holds the undo actions for a template editor and can turn them into one wrapped action.
 */
package CVS.workspace;

import java.util.Objects;
import java.util.Vector;

class UndoStack
{
    public UndoStack(TemplateEditor currentWorkspace)
    {
        super();
        this.editor = Objects.requireNonNull(currentWorkspace);
        this.changes = new Vector();
    }

    public WrappedAction snapshot()
    {
        WrappedAction wrapped = new WrappedAction(this.editor, this);

        // Walks from newest to oldest, applying each action and inserting its inverse at the
        // front, so [A, B, C] yields [A', B', C'] after C, B, A are applied; changes is not
        // cleared.
        for(int i = this.changes.size() - 1; i >= 0; --i)
        {
            UndoAction action = (UndoAction)this.changes.elementAt(i);

            wrapped.changes.add(0, action.inverse());
            action.apply();
        }

        return wrapped;
    }

    //stack for keeping track of all the actions performed
    protected Vector changes;

    final TemplateEditor editor;
}
