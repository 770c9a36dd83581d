package CVS.workspace;

import java.awt.geom.Line2D;
import java.util.Objects;

class AddLineAction implements UndoAction {   
    /**
     * Flag line as a primary or secondary line.
     */
    private boolean primary;
    
    /**
     * The line to be added.
     */
    private Line2D line;
    
    final TemplateEditor drawing;

    /**
     * Constructs an undo action that adds a line.
     *
     * @param drawing the template editor's drawing
     * @param line the line to be added
     * @param primary whether the line is primary or secondary
     */
    public AddLineAction(TemplateEditor drawing, Line2D line, boolean primary) {
        Objects.requireNonNull(drawing);
        this.drawing = drawing;
        this.primary = primary;
        this.line = line;
    }

    @Override
    public void apply() {
        // primary chooses which of the canvas's two line lists receives the line. The inverse is
        // built with the same flag, so removal targets the same list.
        if(primary) {
            drawing.canvas.primaryLines.add(line);
        }
        else {
            drawing.canvas.secondaryLines.add(line);
        }

    }

    @Override
    public UndoAction inverse() {
        return new RemoveLineChange(drawing, line, primary);
    }
}
