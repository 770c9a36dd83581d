package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.Undoable;

/**
 * The show/hide order entry toolbar action
 */
public class OeToolbarAction implements Undoable {
    /** the visible flag */
    private boolean visible;

    /** Constructor */
    public OeToolbarAction(boolean visible) {
        this.visible = visible;
    }

    @Override
	public void release() {
        // this only performs state
    }

    @Override
	public String toString() {
        return (visible ? "Show" : "Hide") + " OE toolbar";
    }

    @Override
	public void execute() {
        // Sets the stored flag rather than toggling it, so running the action again gives the same
        // result.
        CVSApplication.getInstance().getWorkspacesFrame().setOeToolbarVisible(visible);
    }
}
