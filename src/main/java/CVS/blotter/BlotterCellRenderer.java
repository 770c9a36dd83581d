/*
 * Paints blotter cells by fetching the TradeRow for the view row from the owning TradeTable's
 * model, choosing colors from that table's preferences, and showing the row's change icon. Odd and
 * even rows get alternating colors unless "Inter cell spacing" is off; then the plain text colors
 * override them.
 */
package CVS.blotter;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class BlotterCellRenderer extends DefaultTableCellRenderer {

    final TradeTable model;

    public BlotterCellRenderer(TradeTable model) {
        super();
        this.model = Objects.requireNonNull(model);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {

        // getTrade counts rows newest first and returns null on a failed lookup. In that case the
        // renderer returns itself unchanged, so it keeps the colors and icon from the previous
        // cell.
        TradeRow tr = model.tradeModel.getTrade(row);

        if (tr != null) {
            
            if (row % 2 != 0) {
                this.setBackground(model.preferences.getColor("Odd Background"));
                this.setForeground(model.preferences.getColor("Odd Foreground"));
            } else {
                this.setBackground(model.preferences.getColor("Even Background"));
                this.setForeground(model.preferences.getColor("Even Foreground"));
            }        

            // The spacing check runs after the parity colors so it can replace them. The cast
            // assumes the preference holds a Boolean.
            if (!(Boolean) model.preferences.getValue("Inter cell spacing")) {
                Color background_ = model.preferences.getColor("Text Background");
                Color foreground_ = model.preferences.getColor("Text Foreground");
                this.setBackground(background_);
                this.setForeground(foreground_);
                
            }
            setIcon(tr.getChangeIcon());
        }

        return this;
    }
}
