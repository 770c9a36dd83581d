/*
 * Under the owner's lock, clears the active-frame state when the given frame is the one currently
 * active. It removes that frame's menu column, detaches its content listener, nulls frameButton
 * and activeFrame, and updates the menu state.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

class DesktopDeactivateTask extends RunnableTask {

    final ContentFrame desktop;
    final ExternalWorkspace owner;

    DesktopDeactivateTask(ExternalWorkspace owner, ContentFrame oldPlate) {

        this.desktop = oldPlate;

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    public void execute() {

        synchronized (owner.lock) {

            // Reference comparison, so a deactivation for a frame that is no longer active does
            // nothing. A null frame with no active frame passes and just clears the fields and
            // refreshes the menu.
            if (desktop != owner.activeFrame) {
                return;
            }

            if (desktop != null) {

                owner.toolbarPanel.removeColumn(owner.frameButton);

                // WE MUST DETACH ACTIVE CONTENT LISTENER FROM PREV DESKTOP WHEN WE DEACTIVATE DESKTOP
                if (owner.activeFrame != null) {

                    owner.activeFrame.detachContentListener();
                }
            }

            owner.frameButton = null;
            owner.activeFrame = null;

            owner.updateMenuState();
        }
    }
}
