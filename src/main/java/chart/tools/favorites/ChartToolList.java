package chart.tools.favorites;

import CVS.chart.arrow.ChartToolItem;
import CVS.i18n.Messages;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JList;

/**
 * Initializes and presents the listView.
 */
class ChartToolList extends JList {

    /**
     * Mouse event listener. Needed to intercept hover and click events on the
     * favorite button.
     */
    private ChartToolListMouseHandler mouseHandler;

    /**
     * Cell renderer for favorite/title rendering.
     */
    private ChartToolCellRenderer renderer;

    /**
     * Callback interface for favorite and tool open actions.
     */
    private ChartToolActionListener actionListener;

    /**
     * True, if disposed.
     */
    private boolean disposed;

    /**
     * Initializes the object and sets mouse event handling.
     */
    public ChartToolList(ChartToolActionListener actionListener) {
        this.actionListener = actionListener;
        this.renderer = new ChartToolCellRenderer();
        this.mouseHandler = new ChartToolListMouseHandler(this);
        this.addMouseListener(mouseHandler);
        this.addMouseMotionListener(mouseHandler);
        // The renderer is shared between painting and hit testing, so the mouse handler and the
        // tooltips use the same layout that was drawn.
        this.setCellRenderer(this.renderer);
    }

    /**
     * Destroys the object and frees memory.
     */
    public void dispose() {
        // Don't dispose if already disposed
        if (this.disposed) {
            return;
        }
        // The flag makes a second call a no-op, so the listeners are removed only once.
        this.disposed = true;
        // Unset listeners
        this.removeMouseListener(mouseHandler);
        this.removeMouseMotionListener(mouseHandler);
        // Clear objects
        this.mouseHandler = null;
    }

    /**
     * Provides tooltips for the current item to the {@link javax.swing.ToolTipManager}.
     *
     * @param event Event object.
     * @return Tooltip text.
     *
     * @see javax.swing.ToolTipManager
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        // Determine item
        int index = locationToIndex(event.getPoint());
        // A negative index only occurs when there is no cell, for example after a filter matched
        // nothing.
        if (index < 0) {
            return null;
        }
        // Get item
        ChartToolItem item = (ChartToolItem) this.getModel().getElementAt(index);
        // Disabled item
        if (!item.isDefault()) {
            // Disabled items always show their description. There is no favorite tip for them,
            // even over the star.
            return item.getDescription();
        }
        Rectangle itemBounds = getCellBounds(index, index);
        if (null == itemBounds) {
            return null;
        }
        boolean onFavoriteButton = this.renderer.isOnFavoriteButton(event.getPoint(), itemBounds);
        String tip;
        if (onFavoriteButton) {
            // The wording follows the current star state: a filled star (isSelectable) offers
            // removal.
            if (item.isSelectable()) {
                tip = Messages.getMessage("Charts", "id_remove_chart_tool_from_favorites");
            } else {
                tip = Messages.getMessage("Charts", "id_add_chart_tool_to_favorites");
            }
        } else {
            HashMap<String, String> tokens = new HashMap<>(1);
            tokens.put("chartToolName", item.getTitle());
            tip = Messages.getMessage("Charts", "id_double_click_to_draw_chart_tool", tokens);
        }
        return tip;
    }

    /**
     * Handles mouse move event on list.
     *
     * @param point Mouse cursor location.
     */
    final void handleMouseMove(Point point) {
        // For any point on a non-empty list, locationToIndex returns the nearest cell. The star
        // hit test is what limits hover to the star itself.
        if (point == null) {
            return;
        }
        int index = this.locationToIndex(point);
        if (index < 0) {
            return;
        }
        // Get the current items bounds
        Rectangle itemBounds = this.getCellBounds(index, index);
        // Draw item hover selection?
        if (renderer.isOnFavoriteButton(point, itemBounds)) {
            // Only one hover index is kept, so moving to another cell's star replaces the previous
            // one.
            this.renderer.setSelectedIndex(index);
        } else {
            this.renderer.clearSelection();
        }
        // Repaint the list so the previously hovered cell is redrawn as well
        this.repaint();
    }

    /**
     * Handles mouse click event on list. A click on the favorite button
     * toggles the favorite state, a double click elsewhere on an enabled
     * item opens the tool.
     *
     * @param point Coordinates of mouse event.
     * @param clickCount Number of clicks registered.
     */
    final void handleMouseClick(Point point, int clickCount) {
        // Determine index
        int index = this.locationToIndex(point);
        if (index < 0) {
            return;
        }
        // Get cell bounds
        Rectangle itemBounds = this.getCellBounds(index, index);
        // Determine tool at index
        ChartToolItem tool = (ChartToolItem) this.getModel().getElementAt(index);
        // On favorite button?
        if (this.renderer.isOnFavoriteButton(point, itemBounds)) {
            // The star toggles on any click and for disabled items as well. Opening a tool needs a
            // double click on an enabled item.
            this.actionListener.toggleFavorite(tool.getId());
        } else if (tool.isDefault()) {
            if (clickCount < 2) {
                // Single clicks return without a repaint. Ordinary selection painting is left to
                // JList.
                return;
            }
            this.actionListener.openTool(tool.getId());
        }
        // Repaint the item
        this.repaint(itemBounds);
    }

}
