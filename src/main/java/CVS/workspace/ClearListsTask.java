/*
 * Strips the child components from a workspace panel and from its preview pane, detail panel and
 * action-button bar when the task runs.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

class ClearListsTask extends RunnableTask {

    final NewWorkspacePanel panel;

    ClearListsTask(NewWorkspacePanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void execute() {
        panel.removeAll();

        panel.previewPane.removeAll();
        panel.detailPanel.removeAll();
        panel.actionButtons.removeAll();
    }

}
