/*
 * Undoable step that shows or hides an internal frame's title bar. It stores an identifier
 * obtained from FrameIdentifierResolver rather than the frame itself, and resolves that identifier
 * again each time execute runs.
 */
package CVS.M.undo;

import CVS.workspace.ContentFrame;
import CVS.workspace.Undoable;

/**
 * The show/hide titlebar action
 */
public class TitlebarAction implements Undoable {
    /** the referenced frame */
    private InternalFrameIdentifier frameRef;

    /** the flag */
    private boolean showTitlebar;

    /** Constructor */
    public TitlebarAction(ContentFrame frame, boolean showTitlebar) {
        this.showTitlebar = showTitlebar;
        frameRef = FrameIdentifierResolver.getInstance().identify(frame);
    }

    @Override
	public void release() {
        frameRef = null;
    }

    @Override
	public String toString() {
        return (showTitlebar ? "Show" : "Hide") + " titlebar for internal frame: " + frameRef;
    }

    @Override
	public void execute() {
        ContentFrame frame = FrameIdentifierResolver.getInstance().findFrame(frameRef);
        // If the identifier no longer resolves to a frame, the step does nothing.
        if (frame == null) {
            return;
        }

        frame.setTitleBarVisible(showTitlebar);
    }
}
