/*
 * Undoable step that applies a stored WindowState, such as MAXIMIZED_BOTH, to a managed frame.
 * toString describes the change and adds the quoted frame title while the frame is still
 * referenced.
 */
package CVS.M.undo;

import CVS.workspace.Undoable;

/**
 * The frame state action
 */
public class FrameStateAction implements Undoable {
    /** Referenced frame */
    private ManagedFrame frame;

    /** target state */
    private WindowState targetState;

    /** Constructor */
    public FrameStateAction(ManagedFrame frame, WindowState targetState) {
        this.frame = frame;
        this.targetState = targetState;
    }

    @Override
	public void release() {
        // Only the frame is dropped: afterwards toString gives just the target state, and execute
        // does nothing.
        this.frame = null;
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
        sb.append("state changing to ");
        sb.append(targetState);

        return sb.toString();
    }

    @Override
	public void execute() {
        if (frame == null) {
            return;
        }
        frame.setState(targetState);
    }
}
