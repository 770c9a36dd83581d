package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.Undoable;

/**
 * The show/hide all titlebars action
 */
public class AllTitlebarsAction implements Undoable {
    /** the visible flag */
    private boolean visible;

    /** Constructor */
    public AllTitlebarsAction(boolean visible) {
        this.visible = visible;
    }

    @Override
	public void release() {
        // this only performs state
    }

    @Override
	public String toString() {
        return (visible ? "Show" : "Hide") + " titlebar for all internal frames";
    }

    @Override
	public void execute() {
        // Sets the stored flag rather than toggling it, so running the action again gives the same
        // result.
        CVSApplication.getInstance().getWorkspacesFrame().setAllTitlebarsVisible(visible);
    }
}
