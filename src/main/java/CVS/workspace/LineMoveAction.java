package CVS.workspace;

import java.awt.geom.Line2D;
import java.util.Objects;

/**
 * An undoable action that is created when a line is moved.
 */
class LineMoveAction implements UndoAction {   
    /**
     * The line to be adjusted.
     */
    private Line2D line;

    /**
     * Saves the current position of the line.
     */
    private Line2D savedLine;

    final TemplateEditor drawing;

    /**
     * Constructs an undo action for the given line.
     *
     * @param line the line to be adjusted
     */
    public LineMoveAction(TemplateEditor drawing, Line2D line, Line2D savedLine) {
        Objects.requireNonNull(drawing);
        this.drawing = drawing;
        this.line = line;
        // The saved position is copied, so later moves of the caller's line do not change what
        // this action restores.
        this.savedLine = new Line2D.Double(savedLine.getP1(), savedLine.getP2());
    }

    @Override
    public void apply() {
        line.setLine(savedLine);
    }

    @Override
    public UndoAction inverse() {
          // The inverse records the line's position at the moment inverse is called. Applying it
          // after apply puts the line back there.
          return new LineMoveAction(drawing, line, this.line);
    }
}
