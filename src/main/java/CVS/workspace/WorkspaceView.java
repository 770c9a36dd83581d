package CVS.workspace;

import java.awt.Component;

/**
 * An AWT interface specification that represent a workspace view.
 */
interface WorkspaceView {
    /**
     * Attach a model to the view.
     */
    public void attachWorkspace(WorkspaceDesktop ws);

	/**
	 * Changes the view status.
	 */
	public void setStatus(final int key, final String message);

    /**
     * Returns the index of a child component (a workspace model)
     */
    public int indexOfComponent(Component ws);
}
