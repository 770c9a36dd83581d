/*
 * Undo action that sets a frame template's type and to-be-loaded pair to the "next" values; its
 * inverse is the same action with previous and next exchanged.
 */
package CVS.workspace;

import java.util.Objects;

/**
 * Undo action for changing the type and the state of a frame.
 * 
 */
class SwapFrameStateChange implements UndoAction
{
    public SwapFrameStateChange(TemplateEditor parent, FrameTemplate frame, String previousType, String nextType, IconLabelPair previousLoad, IconLabelPair nextLoad)
    {
        super();
        this.editor = Objects.requireNonNull(parent);
        this.frame = frame;
        this.previousType = previousType;
        this.nextType = nextType;
        this.previousLoad = previousLoad;
        this.nextLoad = nextLoad;
    }

    @Override
    public void apply()
    {
        // Only the next values are written; the previous ones are kept just for building the
        // inverse.
        this.frame.setType(this.nextType);
        this.frame.setToBeLoaded(this.nextLoad);
    }

    @Override
    public UndoAction inverse()
    {
        // With previous "Charts" and next "Quotes", the inverse sets "Charts" back, and inverting
        // that again gives the original direction.
        return new SwapFrameStateChange(this.editor, this.frame, this.nextType, this.previousType, this.nextLoad, this.previousLoad);
    }

    final TemplateEditor editor;
    private String previousType;
    private String nextType;
    private IconLabelPair previousLoad;
    private IconLabelPair nextLoad;
    private FrameTemplate frame;
}
