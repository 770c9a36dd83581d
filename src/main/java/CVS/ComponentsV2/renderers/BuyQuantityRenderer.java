/*
 * A quantity cell that shows the value as right-aligned text in a PipLabel beside a right-hand
 * arrow button. A CellLayout decides where the two go; EastCellLayout is the default. Each render
 * copies background, foreground and font from an optional delegate. It then updates the button
 * highlight for the row and column and sets the label text. The arrangement can be swapped at
 * runtime through setLayoutStrategy.
 */
package CVS.ComponentsV2.renderers;

import CVS.ComponentsV2.arrowbuttons.RightButton;
import CVS.ComponentsV2.arrowbuttons.RoundButtonFace;
import CVS.text.PipLabel;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BuyQuantityRenderer extends BaseCellRenderer {

    private CellLayout layoutStrategy;
    private PipLabel label;

    public BuyQuantityRenderer() {
        this(new EastCellLayout());
    }

    public BuyQuantityRenderer(CellLayout cellLayout) {
        super(new RightButton());
        layoutStrategy = cellLayout;
        // The label must exist before rebuild, because arrange adds it to the panel.
        label = new PipLabel();
        label.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // Runs after super(...) has created the button face that arrange places.
        rebuild();
    }

    @Override
    protected void rebuild() {
        layoutStrategy.arrange(this, label, getCell());
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int col) {
        try {
            TableCellRenderer delegate = getDelegate();
            RoundButtonFace cell = getCell();
            // With no delegate, the panel keeps the colours and font from its previous render.
            if (delegate != null) {
                Component dc = delegate.getTableCellRendererComponent(table, value, selected, focused, row, col);
                setBackground(dc.getBackground());
                label.setForeground(dc.getForeground());
                label.setFont(dc.getFont());
                cell.setFont(dc.getFont());
            }
            setOrigin(row, col);
            // A null value shows as an empty cell rather than the text "null".
            if (value == null) {
                label.setText("");
            } else {
                label.setText(value.toString());
            }
        } catch (Throwable ex) {
            // The error is reported and the panel is still returned, so the table keeps painting.
            ErrorReporter.report(ex, getClass(), "QM - buy renderer - update");
        }
        return this;
    }

    public void setSymbol(char symbol) {
        if (label != null) {
            label.setPipChar(symbol);
        }
    }

    @Override
    public Font getCellFont() {
        return label.getFont();
    }

    public void setLayoutStrategy(CellLayout newStrategy) {
        layoutStrategy = newStrategy;
        // Clears the children added by the old strategy before the new one adds the label and
        // button again and resets the layout manager and border.
        removeAll();
        layoutStrategy.arrange(this, label, getCell());
        // Repaints so the new arrangement shows at once instead of waiting for the next render.
        repaint();
    }
}
