package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

class DesktopActivateTask extends RunnableTask {

    final ContentFrame desktop;
    final ExternalWorkspace owner;

    DesktopActivateTask(ExternalWorkspace owner, ContentFrame newPlate) {

        this.desktop = newPlate;

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    public void execute() {

        // All changes to the active frame state happen under the owner's lock.
        synchronized (owner.lock) {

            // Frames that belong to another desktop are not handled here
            if (desktop != null && desktop.getDesktopPane() != owner.workspace) {
                return;
            }

            // The previous frame's button is removed before the new one is added, so only one
            // frame button is shown at a time.
            if (owner.frameButton != null) {
                owner.toolbarPanel.removeColumn(owner.frameButton);
            }

            // WE MUST DETACH ACTIVE CONTENT LISTENER FROM PREV ACTIVE FRAME WHEN WE GET NEW ACTIVE FRAME
            if (owner.activeFrame != null) {

                owner.activeFrame.detachContentListener();
                owner.activeFrame = null;
            }

            // A NULL FRAME LEAVES NO FRAME ACTIVE
            if (desktop != null) {

                // Stored so that deactivation can later remove this same button.
                owner.frameButton = desktop.getContentMenu();
                owner.toolbarPanel.addColumn(owner.frameButton);

                owner.activeFrame = desktop;

                // WE MUST ATTACH THE ACTIVE FRAME TO THE CONTENT CHANGE LISTENER
                owner.activeFrame.attachContentListener();
            }

            // Runs in every case, including when no frame is left active.
            owner.updateMenuState();
        }
    }
}
