package CVS.workspace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * A double click on the template preview of the NewWorkspacePanel opens the template editor.
 */
class TemplatePreviewMouseListener extends MouseAdapter {

    final NewWorkspacePanel panel;

    TemplatePreviewMouseListener(NewWorkspacePanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && panel.renameButton.isEnabled()) {
            panel.editTemplate();
        }
    }
}
