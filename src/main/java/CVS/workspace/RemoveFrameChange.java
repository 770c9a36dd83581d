/*
 * Undo action that removes one frame template from the frames of the editor canvas.
 */
package CVS.workspace;

import java.util.Objects;

class RemoveFrameChange implements UndoAction
{
    public RemoveFrameChange(TemplateEditor parent, FrameTemplate frame)
    {
        super();
        this.editor = Objects.requireNonNull(parent);
        this.frame = frame;
    }

    @Override
    public void apply()
    {
        this.editor.canvas.frames.remove(this.frame);
    }

    /**
     * The inverse is an AddShapeAction built for the same editor and the same frame object.
     */
    @Override
    public UndoAction inverse()
    {
        return new AddShapeAction(this.editor, this.frame);
    }
    
    final TemplateEditor editor;
    private FrameTemplate frame;
}
