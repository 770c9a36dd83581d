package CVS.workspace;

import CVS.ComponentsV2.UpdateListener;

/**
 * Update listener that only forwards to the owner's noOp.
 */
class CloseCallback implements UpdateListener {
    final WorkspacesFrame owner;

    /**
     * Creates the listener.
     * 
     * @param owner
     *            calling owner.
     */
    CloseCallback(WorkspacesFrame owner) {
        this.owner = owner;
    }

    /**
     * From ComponentsV2.UpdateListener.
     */
    @Override
    public void onUpdate() {
        // Pass to owner.
        owner.noOp();
    }
}
