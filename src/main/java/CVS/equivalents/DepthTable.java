package CVS.equivalents;

import CVS.collections.ObjectList;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Depth table of a board: repainted on every book of the rate source, rows in alternating
 * colours, and the last two digits of each price in the size colour.
 */
class DepthTable extends JTable implements BookListener {

    private final QuoteModel source;
    private final DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();
    private Color evenBackground = Color.WHITE;
    private Color oddBackground = Color.WHITE;
    private Color evenForeground = Color.BLACK;
    private Color oddForeground = Color.BLACK;
    private Color sizeColor = Color.BLACK;

    DepthTable(QuoteModel source) {
        this.source = source;
        setRowSelectionAllowed(false);
        setFocusable(false);
        getTableHeader().setReorderingAllowed(false);
    }

    void setTableModel(DepthTableModel model) {
        setModel(model);
    }

    void setEvenBackground(Color c) {
        evenBackground = c;
        repaint();
    }

    void setOddBackground(Color c) {
        oddBackground = c;
        repaint();
    }

    void setEvenForeground(Color c) {
        evenForeground = c;
        repaint();
    }

    void setOddForeground(Color c) {
        oddForeground = c;
        repaint();
    }

    /**
     * Colour of the last two digits of the prices.
     */
    void setSizeColor(Color c) {
        sizeColor = c;
        repaint();
    }

    /**
     * Stops listening to the rate source.
     */
    void close() {
        source.removeQuoteListener(this);
    }

    @Override
    public void onBook(ValueTable firstTable, ObjectList allTables) {
        if (getModel() instanceof DepthTableModel) {
            final DepthTableModel model = (DepthTableModel) getModel();
            SwingUtils.invokeLater(model::refresh);
        }
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        return cellRenderer;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        boolean odd = (row & 1) == 1;
        c.setBackground(odd ? oddBackground : evenBackground);
        c.setForeground(odd ? oddForeground : evenForeground);
        c.setFont(getFont());
        if (getModel() instanceof DepthTableModel && cellRenderer == c
                && ((DepthTableModel) getModel()).isPriceColumn(convertColumnIndexToModel(column))) {
            String text = cellRenderer.getText();
            if (text != null && text.length() > 2) {
                String hex = String.format("#%06x", sizeColor.getRGB() & 0xffffff);
                cellRenderer.setText("<html>" + text.substring(0, text.length() - 2)
                        + "<font color=\"" + hex + "\">" + text.substring(text.length() - 2) + "</font></html>");
            }
        }
        return c;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
