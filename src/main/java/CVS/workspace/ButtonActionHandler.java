package CVS.workspace;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * The Add, Remove and Rename buttons of the NewWorkspacePanel: each command runs the template
 * operation on the selected tab.
 */
class ButtonActionHandler implements StringActionListener {

    final NewWorkspacePanel panel;

    ButtonActionHandler(NewWorkspacePanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void actionPerformed(String command) {
        if (command.equals("Add")) {
            panel.createTemplate(panel.getCurrentType());
        } else if (command.equals("Remove")) {
            panel.deleteTemplate();
        } else if (command.equals("Rename")) {
            panel.renameTemplate();
        }
    }
}
