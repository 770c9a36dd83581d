package CVS.workspace;

import CVS.util.SwingUtils;

/**
 * Status row for the external source. reset posts a three-step refresh: mark the row reconnecting,
 * refresh the source, then show the source's resulting state.
 */
class ExternalStatusItem extends ConnectionStatusPanel {
    final StatusPanel owner;
    private ConnectionStateTracker source;

    /**
	 * Creates the item.
	 * 
	 * @param owner
	 *            the parent status panel.
	 * @param component
	 *            actual component name.
	 * @param source
	 *            associated item source.
	 */
    public ExternalStatusItem(StatusPanel owner, String component,
            ConnectionStateTracker source) {
        super(owner, component, source, source);
        this.owner = owner;
        // Save the external item source.
        this.source = source;
    }

    /**
	 * Clears the reference to the source.
	 */
    @Override
	public void destroy() {
        // Check if we can close.
        if (this.canClose())
            return;
        // Lose the reference from the source now.
        this.source = null;
        // Do the standard stuff.
        super.destroy();
    }

    /**
	 * Entry point for the external item to be refreshed.
	 */
    @Override
    public void reset() {
        // Create the listener.
        ExternalStatusListener listener = new ExternalStatusListener(this);
        // Post it for execution.
        SwingUtils.runLargeOperation(listener);
    }

    /**
	 * Changes the status to reconnecting.
	 */
    final void markReconnecting() {
        setStatus(ConnectionStatus.RECONNECTING, "Reconnecting");
    }

    /**
	 * Asks the source to refresh itself.
	 */
    final void refreshSource() {
        // The field is read once into a local, so a concurrent destroy that clears it cannot cause
        // a null dereference between the check and the call.
        ConnectionStateTracker source = this.source;
        // Check if the source was already released.
        if (source == null)
            return;
        source.connect();
    }

    /**
	 * Updates the status panel according to the status associated to the source.
	 */
    final void updateFromSource() {
        // Same local copy as in refreshSource. A released item leaves its status unchanged.
        ConnectionStateTracker source = this.source;
        if (source == null)
            return;
        updateFromState(source.getState(), source);
    }
}
