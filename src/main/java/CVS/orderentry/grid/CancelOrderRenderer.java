package CVS.orderentry.grid;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.IconLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * 
 * A renderer that draws a "cancel order" button on any JTable row. A button is formed by two
 * components: a label (that contains the icon) and a panel that holds
 * the label and that prevents the label to resize when the table row gets wider. The button's
 * background color follows the selection and an optional row highlight.
 */
public class CancelOrderRenderer extends ComponentPanel implements TableCellRenderer
{
    private AutoSizeLabel label;
    private boolean selected;
    private int row;
    private ComponentPanel buttonPanel;
    private Color highlightColor;
    private Color background;
    private boolean highlighted;
    private int highlightRow;

    public CancelOrderRenderer()
    {
        label = new AutoSizeLabel("");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        buttonPanel = new ComponentPanel();
        ImageIcon cancelIcon = IconLoader.loadIcon("Cancel Order");
        label.setIcon(cancelIcon);
        highlighted = false;
        background = Color.WHITE;
        buildLayout();
    }

    private void buildLayout()
    {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Full weight and horizontal fill stretch buttonPanel across the cell. The glue on both
        // sides keeps the label centred at its own size.
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        // the label is embedded in a panel so that it doesn't resize with the column
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(label);
        buttonPanel.add(Box.createHorizontalGlue());
        add(buttonPanel, gbc);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
    {
        // One renderer instance draws every row, so the background is reset on each call;
        // otherwise the previous row's colour would carry over.
        buttonPanel.setBackground(background);
        if (isSelected)
        {
            buttonPanel.setBackground(ThemeColors.SELECTION_BG);
            buttonPanel.setForeground(ThemeColors.TEXT_COLOR);
        }
        // Highlight wins over selection, but only on highlightRow and only when a colour was
        // given.
        if (highlighted && highlightRow == row && highlightColor != null)
        {
            buttonPanel.setBackground(highlightColor);
        }
        // The flag survives only while rendering the row stored by setSelection. Rendering any
        // other row clears it until setSelection runs again.
        setSelected(isSelected() && row == getRow());
        return this;
    }

    /**
     * This is the click detection: given a mouse event and the button rectangle of a row inside
     * the grid, tells whether the label of the button was hit.
     */
    public boolean hitsLabel(MouseEvent e, Rectangle buttonRect2)
    {
        Point p = e.getPoint();
        Rectangle labelBounds = label.getBounds();
        // Moves the point into label coordinates. For example, click x 105, cell x 100 and label x
        // 2 give xOff 3.
        int xOff = p.x - buttonRect2.x - labelBounds.x;
        int yOff = p.y - buttonRect2.y - labelBounds.y;
        return label.contains(xOff, yOff);
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelection(boolean selected, int row)
    {
        this.selected = selected;
        this.row = row;
    }

    public int getRow()
    {
        return row;
    }

    @Override
    public int getWidth()
    {
        return label.getWidth();
    }

    void setHighlight(boolean highlight, Color highlightColor, int row)
    {
        this.highlighted = highlight;
        this.highlightColor = highlightColor;
        this.highlightRow = row;
    }
    
    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        // label is null only before the constructor body runs, such as when a superclass
        // constructor sets the font.
        if (label == null)
        {
            return;
        }
        label.setFont(font);
        if (buttonPanel != null)
            buttonPanel.setFont(font);
    }

}
