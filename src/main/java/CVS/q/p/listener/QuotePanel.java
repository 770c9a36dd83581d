/*
 * Wraps a single quote table in a transparent horizontal box. It forwards quote selection, font,
 * theme colours, grid colour, mode and clearing to that table. Both constructors end in a
 * QuoteTableModel over QuoteData, and the listener form builds the default eight-row data. destroy
 * disposes the table, which releases the model's quote.
 */
package CVS.q.p.listener;

import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.Contract;
import CVS.instrument.view.ColorRole;
import CVS.instrument.look.LookSettings;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BoxLayout;

public class QuotePanel extends TransparentPanel {

    private QuoteTable table;

    public QuotePanel(QuoteListener listener) {
        this(QuoteData.create(listener));
    }

    public QuotePanel(QuoteData quoteData) {
        this.table = new QuoteTable(new QuoteTableModel(quoteData));
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        add(table);
        setOpaque(false);
    }

    @Override
    public void destroy() {
        if (canClose())
            return;

        table.dispose();
        super.destroy();
    }

    public void setQuote(Contract quote) {
        table.setQuote(quote);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Swing's superclass construction can call setFont before table is assigned, so the null
        // check is needed.
        if (table == null)
            return;

        table.setFont(font);
    }

    public void applyTheme(LookSettings theme) {
        if (table == null)
            return;

        table.setBackground(theme.getColor("background"));
        table.setRowBackground(theme.getColor("table even bg"));
        table.setAltRowBackground(theme.getColor("table odd bg"));
        table.setForeground(theme.getColor("foreground"));
    }

    public void setGridLineColor(Color color) {
        table.applyGridColor(color);
    }

    public void setMode(ColorRole mode) {
        table.setMode(mode);
    }

    public void clear() {
        this.table.clearModel();
    }

    /**
     * Refreshing clears the model's quote reference, the same as clear.
     */
    public void refresh() {
        this.table.refresh9();
    }
}
