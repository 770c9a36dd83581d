/*
 * When executed, has the desktop's template listener attach that same desktop.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

class ReleaseTask extends RunnableTask {

    final WorkspaceDesktop owner;

    ReleaseTask(WorkspaceDesktop owner) {

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    public void execute() {

        owner.templateListener.attachWorkspace(owner);
    }
}
