package CVS.workspace;

import java.util.Objects;

/**
 * An undo stack that wraps another undo stack.
 */
class WrappedAction extends UndoStack {

    UndoStack wrapped;
    /**
     * drawing must not be null. wrapped is stored without a check.
     */
    WrappedAction(TemplateEditor drawing, UndoStack wrapped) {
        super(drawing);
        Objects.requireNonNull(drawing);
        this.wrapped = wrapped;
    }

}
