/*
 * A quantity cell that shows the value in a PipLabel beside a left-hand arrow button, placed by a
 * CellLayout; WestCellLayout is the default. Each render copies background, foreground and font
 * from an optional delegate. It then updates the button highlight for the row and column and sets
 * the label text. The label keeps PipLabel's own alignment, and the layout can be swapped through
 * setLayoutStrategy.
 */
package CVS.ComponentsV2.renderers;

import CVS.ComponentsV2.arrowbuttons.LeftButton;
import CVS.ComponentsV2.arrowbuttons.RoundButtonFace;
import CVS.text.PipLabel;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class SellQuantityRenderer extends BaseCellRenderer {

    private CellLayout layoutStrategy;
    /**
     * Created as a field initializer, so it exists before the constructor calls rebuild.
     */
    private PipLabel label = new PipLabel();

    public SellQuantityRenderer() {
        this(new WestCellLayout());
    }

    public SellQuantityRenderer(CellLayout cellLayout) {
        super(new LeftButton());
        layoutStrategy = cellLayout;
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
            ErrorReporter.report(ex, getClass(), "QM - sell renderer - update");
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
        // Clears the old strategy's children before the new one adds them back. Unlike the buy
        // renderer, there is no repaint here, so the change shows at the next paint.
        removeAll();
        layoutStrategy.arrange(this, label, getCell());
    }
}
