package chart.tools.favorites;

import CVS.ComponentsV2.TransparentPanel;
import CVS.IconLoader;
import CVS.chart.arrow.ChartToolItem;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Handles widget layout and rendering for single list items.
 */
class ChartToolCellRenderer extends JPanel implements ListCellRenderer {

    /**
     * Background color for cells of disabled items.
     */
    private static final Color UNAVAILABLE_BACKGROUND = new Color(225, 225, 225, 180);

    /**
     * Tool icon.
     */
    private JLabel iconLabel;

    /**
     * Tool title.
     */
    private JLabel nameLabel;

    /**
     * Favorite button.
     */
    private FavoriteButton favoriteButton;

    /**
     * Panel that contains the favorite button. Helper component for
     * layout purposes and for hit testing of the favorite button.
     */
    private JPanel favoritePanel;

    /**
     * Index of the hovered item.
     */
    private int selectedIndex;

    /**
     * Initializes variables and configures layout.
     */
    public ChartToolCellRenderer() {
        // Cells are laid out with the icon and title on the left and the star on the right. There
        // is a 10 px gap between the two sides and a 6/8 px empty border.
        super();
        this.setLayout(new BorderLayout(10, 0));
        this.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
        // -1 means that no star is hovered. Any valid index marks the star of that one cell as
        // hovered.
        this.selectedIndex = -1;

        this.iconLabel = new JLabel();
        this.iconLabel.setOpaque(false);
        this.nameLabel = new JLabel();
        this.nameLabel.setOpaque(false);
        this.favoriteButton = new FavoriteButton(this);
        this.favoriteButton.setOpaque(false);

        // The star sits in its own panel so that isOnFavoriteButton can hit test its bounds. It
        // uses the layout from the last time this renderer was painted.
        this.favoritePanel = new TransparentPanel();
        this.favoritePanel.setLayout(new BoxLayout(this.favoritePanel, BoxLayout.Y_AXIS));
        // Glue above and below centres the fixed-size star vertically, whatever the cell height
        // is.
        this.favoritePanel.add(Box.createVerticalGlue());
        this.favoritePanel.add(this.favoriteButton);
        this.favoritePanel.add(Box.createVerticalGlue());

        JPanel innerPanel = new JPanel();
        innerPanel.setOpaque(false);
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
        innerPanel.add(this.iconLabel);
        innerPanel.add(Box.createHorizontalStrut(10));
        innerPanel.add(this.nameLabel);
        this.add(innerPanel, BorderLayout.WEST);

        this.add(this.favoritePanel, BorderLayout.EAST);
    }

    /**
     * Populates the cell controls for the given list item state.
     *
     * @param list     Hosting list view.
     * @param item     Data object.
     * @param index    Index of the given data object in the list view.
     * @param selected True, if the item is selected.
     * @param focused  True, if the item is focused.
     * @return This component.
     */
    public Component configure(JList list, ChartToolItem item, int index, boolean selected, boolean focused) {
        // One renderer instance paints every cell, so each call must reset all of the state that
        // varies from item to item.
        int fontSize = list.getFont().getSize();
        // isDefault() decides whether the icon and title are shown enabled and which background
        // the cell gets.
        boolean implemented = item.isDefault();

        ImageIcon icon = loadIcon(item, fontSize);
        iconLabel.setIcon(icon);
        iconLabel.setEnabled(implemented);

        nameLabel.setText(item.getTitle());
        nameLabel.setFont(list.getFont());
        nameLabel.setEnabled(implemented);

        // Star hover comes from the index stored by the mouse handler, not from list selection.
        // The hovered star and the selected row are therefore independent.
        boolean cellSelected = index == selectedIndex;
        int starIconSize = computeStarSize(fontSize);
        // A filled star follows isSelectable(). The icon size is set before layout because
        // setIconSize also fixes the button's preferred size.
        favoriteButton.setFavorite(item.isSelectable());
        favoriteButton.setIconSize(starIconSize);
        favoriteButton.setSelected(cellSelected);

        if (implemented) {
            if (selected) {
                this.setBackground(list.getSelectionBackground());
                nameLabel.setForeground(list.getSelectionForeground());
            } else {
                this.setBackground(list.getBackground());
                nameLabel.setForeground(list.getForeground());
            }
        } else {
            // Disabled items get the grey, partly transparent background whether or not they are
            // selected.
            this.setBackground(UNAVAILABLE_BACKGROUND);
        }
        return this;
    }

    /**
     * Determines the best icon size for a given font size.
     *
     * @param fontSize Desired size of the accompanying font.
     * @return Return the size (in pixels) for the cell's tool icon.
     */
    private int computeIconSize(int fontSize) {
        // The fractional size is truncated by the int cast.
        return (int) SwingUtils2.linearScale(16d, 32d, fontSize);
    }

    /**
     * Determines the best star icon size for a given font size.
     *
     * @param fontSize Desired size of the accompanying font.
     * @return Return the size (in pixels) for the cell's star icon.
     */
    private int computeStarSize(int fontSize) {
        return (int) SwingUtils2.linearScale(14d, 28d, fontSize);
    }

    /**
     * Loads the best icon.
     *
     * @param tool     Tool whose icon is loaded.
     * @param fontSize Desired size of the accompanying font.
     * @return Tool icon.
     */
    private ImageIcon loadIcon(ChartToolItem tool, int fontSize) {
        int size = computeIconSize(fontSize);
        int maxLoadSize = 16;
        // Above 16 px the name comes from getTooltip(), otherwise from getIcon(). Either way the
        // image is scaled to size.
        String iconName = (size > maxLoadSize) ? tool.getTooltip() : tool.getIcon();
        return IconLoader.loadIconScaled(iconName, size);
    }

    /**
     * Sets the index of the item whose favorite button is hovered.
     *
     * @param clearIndex Index of the hovered item.
     */
    public void setSelectedIndex(int clearIndex) {
        this.selectedIndex = clearIndex;
    }

    public void clearSelection() {
        this.selectedIndex = -1;
    }

    /**
     * Determines whether the given event is on the favorite button.
     * <p>
     * Can be called outside of renderer life cycle.
     *
     * @param p    Event location.
     * @param rect Virtual bounds of the current item (as computed by the list).
     * @return True, if point p is on the item's favorite button.
     */
    public boolean isOnFavoriteButton(Point p, Rectangle rect) {
        boolean onFavoriteButton = false;
        try {
            JPanel btn = this.favoritePanel;
            if (null != btn) {
                // Get bounds of the favorite panel (in render coordinates)
                Rectangle btnBounds = btn.getBounds();
                // Shift to be relative to list coordinate system
                btnBounds.x += rect.x;
                // Example: a star panel at (200, 6) inside a cell whose list bounds start at (0,
                // 48) gives (200, 54) in list coordinates.
                btnBounds.y += rect.y;
                // Event is on favorite button, iff list cell
                // contains favorite button, and the favorites'
                // panel contains the event, too.
                onFavoriteButton = rect.contains(btnBounds) && btnBounds.contains(p);
            }
        } catch (Throwable ex) {
            // Any failure is reported and treated as not being on the star, so mouse and tooltip
            // handling keep working.
            ErrorReporter.report(ex, getClass(), "Chart Tool list item - determine if event is on favorites button");
        }
        return onFavoriteButton;
    }

    /*
     * --- JList related -------------------------------------------------------
     */

    /**
     * Returns the renderer instance initialized for the given item (= tool).
     *
     * @param list     List view.
     * @param value    Underlying value (= chart tool item).
     * @param index    Item index.
     * @param selected True, if the item is selected.
     * @param hasFocus True, if the item is focused.
     * @return Rendered cell view.
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus) {
        // Every list element must be a ChartToolItem, otherwise this cast throws.
        return configure(list, (ChartToolItem) value, index, selected, hasFocus);
    }

}
