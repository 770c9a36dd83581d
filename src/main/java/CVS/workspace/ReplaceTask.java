/*
 * A frame binding that, when executed, adds its bound frame to the desktop with the binding's
 * persistence flag. The add runs while the shared undo manager is blocked, so it happens between
 * block and unblock.
 */
package CVS.workspace;

import java.util.Objects;

class ReplaceTask extends FrameBinding {

    final WorkspaceDesktop owner;

    ReplaceTask(WorkspaceDesktop owner, ContentFrame frame, boolean autoArrange) {

        super(owner, frame, autoArrange);

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    public void execute() {

        ContentFrame frame = getFrame();

        UndoManager.ensureInstance().block();
        owner.addInternalFrame(frame, isPersistent());
        UndoManager.ensureInstance().unblock();
    }
}
