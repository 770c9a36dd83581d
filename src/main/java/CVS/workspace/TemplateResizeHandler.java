package CVS.workspace;

import CVS.ComponentsV2.tabs.MousePressHandler;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Keeps the NewWorkspacePanel's preview current: a click on a tab previews the selection of that
 * tab, and a resized description re-lays out the detail panel.
 */
class TemplateResizeHandler extends ComponentAdapter implements MousePressHandler {

    final NewWorkspacePanel panel;

    TemplateResizeHandler(NewWorkspacePanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void onMousePress(MouseEvent e) {
        panel.refreshSelection();
    }

    @Override
    public void componentResized(ComponentEvent e) {
        if (panel.detailPanel != null) {
            panel.detailPanel.revalidate();
        }
    }
}
