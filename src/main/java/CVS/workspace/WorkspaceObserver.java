package CVS.workspace;

/**
 * An observer for workspace notifications.
 */
public interface WorkspaceObserver {
    /**
     * The workspace was opened.
     */
    public void onOpen(WorkspaceKey id);

    /**
     * The workspace was closed.
     */
    public void onClose(WorkspaceKey id);

	/**
	 * The workspace was saved.
	 */
	public void onSave(WorkspaceKey id);

    /**
     * The workspace was renamed.
     */
    public void onRename(WorkspaceKey id);

    /**
     * A frame was changed inside the workspace id.
     */
    public void onFrameChanged(WorkspaceKey id, ContentFrame report);
    
    /**
     * Refreshes the observer.
     */
    public void onRefresh();
}
