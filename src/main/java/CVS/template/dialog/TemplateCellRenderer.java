/*
 * Single reusable panel that paints every row of the template list, showing the name and a delete
 * icon whose colour follows the mouse state. The list owner passes in the cursor, hover and
 * pressed row indices through the setters and repaints; configureCell then picks each row's
 * background and icon by comparing its index with them. containsDeleteIcon maps a mouse point to a
 * row's icon area, so the owner can tell a click on the name from a click on the icon.
 */
package CVS.template.dialog;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ComponentPanel;
import CVS.IconLoader;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renderer for template list cells.
 */
public class TemplateCellRenderer extends ComponentPanel implements ListCellRenderer {
    /**
     * Selection blue is 211,228,255 with 10 added to red and green, which gives 221,238,255.
     */
    public static final Color SELECTION_COLOR = new Color(211 + 10, 228 + 10, 255);
    public static final Color BORDER_COLOR = new Color(140, 140, 140);
    public static final Color HOVER_COLOR = new Color(236, 246, 255);
    public static final Color DELETE_COLOR = new Color(225, 83, 83);
    public static final Color DISABLED_COLOR = new Color(199, 199, 199);
    public static final Color DELETE_PRESSED_COLOR = new Color(194, 59, 59);
    private final TemplateCellContent content;
    /**
     * -1 means no row, which never matches a valid list index.
     */
    private int hoverIndex = -1;
    private int pressedIndex = -1;
    private int focusIndex = -1;
    private final ImageIcon deleteIcon;
    private final ImageIcon focusIcon;
    private final ImageIcon pressedIcon;

    public TemplateCellRenderer() {
        final int baseSize = getFont().getSize();
        // The icon size is scaled from the font size with 14 and 35, and it also sizes the
        // content's icon slot.
        final int size = (int) SwingUtils2.linearScale(14, 35, baseSize);
        deleteIcon = ImageTools.colorizeIcon(IconLoader.loadIconScaled("cancel", size), DELETE_COLOR);
        // The grey and darker-red variants are recoloured copies derived from the red delete icon.
        focusIcon = ImageTools.colorizeIcon(deleteIcon, DISABLED_COLOR);
        pressedIcon = ImageTools.colorizeIcon(deleteIcon, DELETE_PRESSED_COLOR);
        content = new TemplateCellContent(size);
        buildLayout();
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        hoverIndex = -1;
        pressedIndex = -1;
        focusIndex = -1;
        content.dispose();
        super.dispose();
    }

    private void buildLayout() {
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        add(content, BorderLayout.CENTER);
    }

    public Component configureCell(JList list, TemplateHolder value, int index, boolean isSelected, boolean cellHasFocus) {
        // Only value, index and isSelected are used; the list and focus flag are ignored, and the
        // whole renderer is returned.
        content.setText(value.toString());
        content.setIcon(cellIcon(index));
        final Color bg = cellBackground(index, isSelected);
        content.setBackground(bg);
        return this;
    }

    private Color cellBackground(int index, boolean isSelected) {
        if (isSelected) {
            return SELECTION_COLOR;
        }
        // The row under the cursor gets the hover colour, but selection takes precedence.
        if (focusIndex == index) {
            return HOVER_COLOR;
        }
        return Color.WHITE;
    }

    private ImageIcon cellIcon(int index) {
        final boolean isHover = index == hoverIndex;
        final boolean isPressed = index == pressedIndex;
        final boolean hasFocus = index == focusIndex;
        // The order is pressed, then hover over the icon, then cursor row: a row that is both
        // hovered and under the cursor shows the red icon, and all other rows show none.
        if (isPressed) {
            return pressedIcon;
        }
        if (isHover) {
            return deleteIcon;
        }
        if (hasFocus) {
            return focusIcon;
        }
        return null;
    }

    public boolean containsDeleteIcon(MouseEvent e, Rectangle cellBounds) {
        final Rectangle iconRect = content.getIconBounds();
        // The hit area uses the icon's x, y and width but the full cell height, offset by the
        // cell's origin in list coordinates.
        final Rectangle trashIconBounds = new Rectangle(cellBounds.x + iconRect.x, cellBounds.y + iconRect.y, iconRect.width, cellBounds.height);
        return trashIconBounds.contains(e.getPoint());
    }

    public void setHoverIndex(int hoverIndex) {
        this.hoverIndex = hoverIndex;
    }

    public void setFocusIndex(int focusIndex) {
        this.focusIndex = focusIndex;
    }

    public void setPressedIndex(int pressedIndex) {
        this.pressedIndex = pressedIndex;
    }

    @Override
    public Font getFont() {
        final Font font = super.getFont();
        final Font customFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (customFont == null) {
            return font;
        }
        return customFont;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Every model value must be a TemplateHolder, or the cast throws.
        return configureCell(list, (TemplateHolder) value, index, isSelected, cellHasFocus);
    }
}
