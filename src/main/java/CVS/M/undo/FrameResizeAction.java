/*
 * Undoable step that sets a managed frame to stored bounds. toString describes the step and adds
 * the quoted frame title while the frame is still referenced. merge answers true for any
 * FrameResizeAction and changes neither action, so successive resizes count as mergeable.
 */
package CVS.M.undo;

import CVS.workspace.MergeableUndoable;

import java.awt.Rectangle;

/**
 * The resize action, mergeable among its class
 */
public class FrameResizeAction implements MergeableUndoable {
    /** the frame reference */
    private ManagedFrame frame;

    /** the target bounds for resizing operation */
    private Rectangle targetBounds;

    /** Constructor */
    public FrameResizeAction(ManagedFrame frame, Rectangle targetBounds) {
        this.frame = frame;
        // Copied so that later changes to the caller's Rectangle do not move the stored target.
        this.targetBounds = new Rectangle(targetBounds);
    }

    @Override
	public void release() {
        frame = null;
    }

    @Override
	public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Frame ");
        if (frame != null) {
            sb.append('\"');
            sb.append(frame.getTitle());
            sb.append('\"');
            sb.append(' ');
        }
        sb.append("resize to ");
        sb.append(targetBounds);

        return sb.toString();
    }

    @Override
	public void execute() {
        // After release the frame is null, so execute does nothing.
        if (frame == null) {
            return;
        }
        frame.setBounds(targetBounds);
    }

    @Override
	public boolean merge(MergeableUndoable undoable) {
        try {
            return undoable instanceof FrameResizeAction;
        } catch (Throwable t) {
            return false;
        }
    }
}
