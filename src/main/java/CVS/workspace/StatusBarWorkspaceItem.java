package CVS.workspace;

import CVS.tabs.StatusBarItem;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Status bar item that names the active workspace and counts its frames. refresh() reads them
 * again from the main window's workspaces pane (a new one after the settings are imported).
 */
public class StatusBarWorkspaceItem extends StatusBarItem
{
    private final WorkspacesFrame frame;
    private JLabel label;

    public StatusBarWorkspaceItem(WorkspacesFrame frame)
    {
        this.frame = frame;
        refresh();
    }

    @Override
    protected JPanel createContent()
    {
        // Runs from the super constructor, before frame is set.
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        label = new JLabel();
        label.setFont(getFont());
        panel.add(label, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Shows "name (n)" for the active workspace, or nothing when no workspace is active.
     */
    public void refresh()
    {
        WorkspacesPane pane = frame.workspacesPane;
        if (pane == null || label == null || isReleased())
        {
            return;
        }
        WorkspaceDesktop desktop = pane.getActiveDesktop();
        int index = pane.getSelectedIndex();
        if (desktop == null || index < 0)
        {
            label.setText("");
            return;
        }
        label.setText(pane.getTitleAt(index) + " (" + desktop.getAllFrames().length + ")");
        label.setToolTipText(label.getText());
    }
}
