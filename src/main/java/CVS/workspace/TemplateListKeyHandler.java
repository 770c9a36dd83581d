package CVS.workspace;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Keys of a template list of the NewWorkspacePanel: Delete removes the selected template and F2
 * renames it.
 */
class TemplateListKeyHandler extends KeyAdapter {

    final NewWorkspacePanel panel;

    TemplateListKeyHandler(NewWorkspacePanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // The keys act like the Remove and Rename buttons, only while those are enabled.
        if (e.getKeyCode() == KeyEvent.VK_DELETE && panel.removeButton.isEnabled()) {
            panel.deleteTemplate();
        } else if (e.getKeyCode() == KeyEvent.VK_F2 && panel.renameButton.isEnabled()) {
            panel.renameTemplate();
        }
    }
}
