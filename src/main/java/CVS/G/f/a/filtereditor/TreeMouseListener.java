package CVS.G.f.a.filtereditor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.tree.TreePath;

/**
 * A press selects the row under the pointer, so the popup menu acts on it; a double click opens
 * that rule or condition for editing.
 */
class TreeMouseListener extends MouseAdapter {
    final FilterEditorPanel panel;

    TreeMouseListener(final FilterEditorPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        TreePath path = panel.filterTree.getPathForLocation(e.getX(), e.getY());
        if (path != null) {
            panel.filterTree.setSelectionPath(path);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            panel.openEditDialog(panel.filterTree.getPathForLocation(e.getX(), e.getY()));
        }
    }
}
