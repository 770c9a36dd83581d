package CVS.workspace;

import CVS.IconLoader;
import CVS.charts.tools.ChartToolsManager;
import CVS.charts.tools.FavoritesListener;
import CVS.charts.tools.ToolDescriptor;
import CVS.collections.ObjectListView;
import CVS.tabs.StatusBarItem;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Status bar item listing the favorite chart tools. While active it follows the favorites of the
 * ChartToolsManager and rebuilds itself when they change.
 */
public class ChartToolsPanel extends StatusBarItem implements FavoritesListener
{
    private boolean active;

    /**
     * Starts following the favorites and shows them.
     */
    public void activate()
    {
        if (active || isReleased())
            return;
        active = true;
        ChartToolsManager.getInstance().addFavoritesListener(this);
        rebuild();
    }

    /**
     * Stops following the favorites; the shown tools stay until the next activation.
     */
    public void deactivate()
    {
        if (!active)
            return;
        active = false;
        ChartToolsManager.getInstance().removeFavoritesListener(this);
    }

    public boolean isActive()
    {
        return active;
    }

    @Override
    public void refresh()
    {
        if (active)
            rebuild();
    }

    @Override
    public void release()
    {
        deactivate();
        super.release();
    }

    @Override
    protected JPanel createContent()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        panel.setOpaque(false);
        // Before activation nothing is read from the manager.
        if (!active)
            return panel;
        ObjectListView tools = ChartToolsManager.getInstance().getFavoriteTools();
        for (int i = 0; i < tools.size(); i++)
        {
            ToolDescriptor tool = (ToolDescriptor) tools.get(i);
            JLabel label = new JLabel(IconLoader.loadIcon(tool.getSmallIcon()));
            label.setToolTipText(tool.getTooltip());
            label.setEnabled(tool.isEnabled());
            panel.add(label);
        }
        return panel;
    }
}
