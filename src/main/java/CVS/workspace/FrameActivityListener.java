/*
 * Mirrors a frame-state dirty flag onto the owner's auto-arrange item without firing
 * notifications, ignoring events from any desktop other than the owner's workspace by reference
 * comparison.
 */
package CVS.workspace;

import java.util.Objects;

class FrameActivityListener implements FrameStateListener2 {

    final ExternalWorkspace owner;

    FrameActivityListener(ExternalWorkspace owner) {

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    public void onFrameStateChanged(boolean stillDirty, WorkspaceDesktop currWorkspace) {

        if (currWorkspace == owner.workspace) {

            owner.autoArrangeItem.setSelectedNoNotify(stillDirty);
        }
    }
}
