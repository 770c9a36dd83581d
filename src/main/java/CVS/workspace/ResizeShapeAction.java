package CVS.workspace;

import java.awt.geom.Rectangle2D;
import java.util.Objects;

/**
 * An undoable action that is created when a shape is resized or moved.
 */
class ResizeShapeAction implements UndoAction {   
    /**
     * The previous shape bounds.
     */
    private Rectangle2D.Double oldBounds;
    
    /**
     * The new shape bounds.
     */
    private Rectangle2D.Double newBounds;
    
    /**
     * The adjusted shape.
     */
    private FrameTemplate shape;
    
    final TemplateEditor drawing;

    /**
     * Constructs an undo action that adjusts a shape.
     *
     * @param shape the shape to be adjusted
     * @param oldBounds the position before the adjustment
     * @param newBounds the position after the adjustment
     */
    public ResizeShapeAction(TemplateEditor drawing, FrameTemplate shape, Rectangle2D.Double oldBounds, Rectangle2D.Double newBounds) {
        Objects.requireNonNull(drawing);
        this.drawing = drawing;
        this.oldBounds = oldBounds;
        this.newBounds = newBounds;
        // The bounds are stored as given, not copied, so callers must not change them afterwards.
        this.shape = shape;
    }

    @Override
    public void apply() {
        // apply the newly sized shape
        shape.setBounds(newBounds);
    }

    @Override
    public UndoAction inverse() {
        // Old and new bounds are swapped, so applying the inverse restores the previous bounds.
        // Inverting twice gives back the original resize.
        return new ResizeShapeAction(drawing, shape, newBounds, oldBounds);
    }
}
