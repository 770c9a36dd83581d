package CVS.workspace;

import CVS.ComponentsV2.listener.TextListener;

/**
 * Only onPair carries data to the owner: the value and override flag are passed on, and the id is
 * dropped. Text and completion calls go to doNothing and noOp.
 */
class ActionCallbacks implements TextListener {
    final WorkspacesFrame owner;

    /**
     * Creates the listener.
     * 
     * @param owner
     *            calling owner.
     */
    ActionCallbacks(WorkspacesFrame owner) {
        this.owner = owner;
    }

    /**
     * Called on text move..
     */
    @Override
    public void onText(String text) {
        // Forward to owner.
        owner.doNothing();
    }

    /**
     * Called on assign a new item into rep.
     */
    @Override
    public void onPair(String id, String value, boolean override) {
        // Forward to owner.
        owner.applyPair(value, override);
    }

    /**
     * Called on completion.
     */
    @Override
    public void onDone() {
        // Forward to owner.
        owner.noOp();
    }
}
