package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.Undoable;

/**
 * The show/hide Shortcuts toolbar undo action
 */
public class ShortcutsToolbarAction implements Undoable {
    /** the visible flag */
    private boolean visible;

    /** Constructor */
    public ShortcutsToolbarAction(boolean visible) {
        this.visible = visible;
    }

    @Override
	public void release() {
        // this only performs state
    }

    @Override
	public String toString() {
        return (visible ? "Show" : "Hide") + " shortcuts toolbar";
    }

    @Override
	public void execute() {
        // Sets the stored flag rather than toggling it, so running the action again gives the same
        // result.
        CVSApplication.getInstance().getWorkspacesFrame().setShortcutsToolbarVisible(visible);
    }
}
