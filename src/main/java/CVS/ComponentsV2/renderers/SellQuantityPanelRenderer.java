/*
 * A quantity cell that centres the value between two arrow buttons: the LeftButton face on the
 * west and the RightButton face on the east. Each render copies styling from an optional delegate
 * to the panel, the label and both faces. It then highlights both buttons for the row and column
 * and sets the text. The arrangement is fixed in rebuild; there is no layout strategy to swap.
 */
package CVS.ComponentsV2.renderers;

import CVS.ComponentsV2.arrowbuttons.RoundButtonFace;
import CVS.text.PipLabel;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class SellQuantityPanelRenderer extends DualCellRenderer implements TableCellRenderer {

    /**
     * Created as a field initializer, so it exists before the constructor calls rebuild.
     */
    private PipLabel label = new PipLabel();

    public SellQuantityPanelRenderer() {
        label.setHorizontalAlignment(SwingConstants.CENTER);
        rebuild();
    }

    @Override
    protected void rebuild() {
        // A 5-pixel gap separates the label from each button.
        setLayout(new BorderLayout(5, 0));
        add(label, BorderLayout.CENTER);
        add(getPrimaryCell(), BorderLayout.EAST);
        add(getSecondaryCell(), BorderLayout.WEST);
        // The border is 3 pixels on the left and 1 elsewhere.
        setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 1));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int col) {
        try {
            TableCellRenderer delegate = getDelegate();
            RoundButtonFace primary = getPrimaryCell();
            RoundButtonFace secondary = getSecondaryCell();
            // With no delegate, the panel, label and faces keep the styling from the previous
            // render.
            if (delegate != null) {
                Component dc = delegate.getTableCellRendererComponent(table, value, selected, focused, row, col);
                setBackground(dc.getBackground());
                label.setForeground(dc.getForeground());
                label.setFont(dc.getFont());
                primary.setFont(dc.getFont());
                secondary.setFont(dc.getFont());
            }
            // Both buttons get the same row and column, so each one's highlight follows the cell
            // being rendered.
            setPrimaryOrigin(row, col);
            setSecondaryOrigin(row, col);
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
}
