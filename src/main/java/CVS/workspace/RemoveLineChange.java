/*
 * Undo action that removes one line from either the primary or the secondary line list of the
 * editor canvas.
 */
package CVS.workspace;

import java.awt.geom.Line2D;
import java.util.Objects;

class RemoveLineChange implements UndoAction
{
    public RemoveLineChange(TemplateEditor parent, Line2D line, boolean primaryLink)
    {
        super();
        this.editor = Objects.requireNonNull(parent);
        this.primary = primaryLink;
        this.line = line;
    }

    @Override
    public void apply()
    {
        // The flag chosen at construction picks the list; with primary false, a line held only in
        // primaryLines is left untouched.
        if(this.primary)
        {
            this.editor.canvas.primaryLines.remove(this.line);
        }
        else
        {
            this.editor.canvas.secondaryLines.remove(this.line);
        }
    }

    @Override
    public UndoAction inverse()
    {
        // The inverse carries the same flag, so it targets the same list this change removed from.
        return new AddLineAction(this.editor, this.line, this.primary);
    }

    final TemplateEditor editor;
    private boolean primary;
    private Line2D line;
}
