package CVS.workspace;

import java.util.Objects;

/**
 * An undoable action that is created when a shape is added.
 */
class AddShapeAction implements UndoAction {   
    /**
     * The added shape.
     */
    private FrameTemplate shape;
    
    final TemplateEditor drawing;

    /**
     * Constructs an undo action that adds a shape.
     *
     * @param shape the shape to be added
     */
    public AddShapeAction(TemplateEditor drawing, FrameTemplate shape){
        Objects.requireNonNull(drawing);
        this.drawing = drawing;
        this.shape = shape;
    }

    @Override
    public void apply() {
        // apply adds this exact instance. Its inverse removes the same instance, so the two undo
        // and redo an addition.
        drawing.canvas.shapes.add(shape);
    }

    @Override
    public UndoAction inverse() {
        return new RemoveFrameChange(drawing, shape);
    }
}
