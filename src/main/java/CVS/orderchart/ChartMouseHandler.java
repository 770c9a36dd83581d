package CVS.orderchart;

import CVS.chart.overlay.OverlayElement;
import CVS.chart.ui.GridMath;
import CVS.collections.ObjectListView;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Mouse input on the order chart: a left press selects the item under the pointer and dragging
 * moves it by whole grid cells (editing only), a right press opens the context menu for the item
 * there, and hovering shows the descriptions of the items under the pointer.
 */
class ChartMouseHandler extends MouseAdapter
{
    final OrderChartPanel panel;

    ChartMouseHandler(OrderChartPanel panel)
    {
        this.panel = Objects.requireNonNull(panel);
    }

    private boolean editable()
    {
        return panel.mode == EditorMode.EDIT;
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        panel.clickPoint = e.getPoint();
        OverlayElement item = panel.findItemAt(e.getX(), e.getY());

        if (panel.isContextClick(e))
        {
            if (editable())
            {
                panel.updateMenuState(item);
                panel.contextMenu.show(panel, e.getX(), e.getY());
            }
            return;
        }

        if (panel.isSelectClick(e))
        {
            panel.selectedItem = item;
            panel.pendingItem = (item != null && item.isEnabled() && editable()) ? item : null;
            panel.dragStartX = panel.lastX = e.getX();
            panel.dragStartY = panel.lastY = e.getY();
            panel.pixelOffsetX = 0;
            panel.pixelOffsetY = 0;
            panel.repaint();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        OverlayElement item = panel.pendingItem;
        if (item == null)
            return;

        panel.pixelOffsetX += e.getX() - panel.lastX;
        panel.pixelOffsetY += e.getY() - panel.lastY;
        panel.lastX = e.getX();
        panel.lastY = e.getY();

        // moves by whole cells only; the rest of the pixels waits for the next drag event
        int steps = panel.pixelOffsetX / panel.snapWidth;
        int rows = panel.pixelOffsetY / panel.snapHeight;
        if (steps == 0 && rows == 0)
            return;

        panel.pixelOffsetX -= steps * panel.snapWidth;
        panel.pixelOffsetY -= rows * panel.snapHeight;
        // screen rows grow downwards, prices upwards; moveBy sets an item's size, drag places it
        item.drag(item, GridMath.indexToX(item.getPoint().getFirst() + steps, panel.layout),
                  GridMath.indexToY(item.getPoint().getSecond() - rows, panel.layout));
        panel.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        if (panel.pendingItem == null)
            return;
        panel.pendingItem = null;
        panel.pixelOffsetX = 0;
        panel.pixelOffsetY = 0;
        panel.repaint();
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        ObjectListView found = panel.findItemsAt(e.getX(), e.getY());
        if (found == null)
        {
            panel.infoPanel.setVisible(false);
            return;
        }

        StringBuilder text = new StringBuilder();
        for (OverlayElement item : (Iterable<OverlayElement>) found)
        {
            if (text.length() > 0)
                text.append('\n');
            text.append(item.describe());
        }
        panel.infoPanel.setLines(text.toString());

        Point location = e.getPoint();
        SwingUtilities.convertPointToScreen(location, panel);
        panel.infoPanel.setLocation(location.x + 16, location.y + 16);
        panel.infoPanel.setVisible(true);
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        panel.infoPanel.setVisible(false);
    }
}
