package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.Undoable;

/**
 * The show/hide Main toolbar action
 */
public class MainToolbarAction implements Undoable {
    /** the visible flag */
    private boolean visible;

    /** Constructor */
    public MainToolbarAction(boolean visible) {
        this.visible = visible;
    }

    @Override
	public void release() {
        // this only performs state
    }

    @Override
	public String toString() {
        return (visible ? "Show" : "Hide") + " main toolbar";
    }

    @Override
	public void execute() {
        // Sets the stored flag rather than toggling it, so running the action again gives the same
        // result.
        CVSApplication.getInstance().getWorkspacesFrame().setMainToolbarVisible(visible);
    }
}
