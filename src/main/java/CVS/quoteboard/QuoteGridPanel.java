package CVS.quoteboard;

import CVS.ComponentsV2.ComponentPanel;
import CVS.properties.PropertyContainer;

import java.awt.Graphics;
import java.util.Objects;

/**
 * Panel that builds and paints the 2 by 6 grid of sample quote cells stored in the view. Each cell
 * covers 10 by 6 units at column * 10, row * 6. paintComponent resets that layout and paints every
 * cell, and applyTheme pushes one settings container to every cell.
 */
class QuoteGridPanel extends ComponentPanel {
    private FontMetricsCache font = new FontMetricsCache();
    final QuoteBoardView view;

    public QuoteGridPanel(QuoteBoardView view) {
        super();
        Objects.requireNonNull(view);
        this.view = view;
        // Replaces any earlier array. The twelve addRow calls below fill every slot, which both
        // loops rely on since they dereference each entry.
        view.cells = new QuoteCell[2][6];
        addRow(0, 0, "ECM06", '4', "1.2123", "1.2140", "1.2116", "1.2119", "-0.0001");
        addRow(0, 1, "EDM06", '4', "95.5400", "95.5400", "95.4950", "95.5150", "-0.0100");
        addRow(0, 2, "TUZ05", 'V', "103^04.50", "103^04.50", "103^02.25", "103^03.25", "-0^00.75");
        addRow(0, 3, "ESZ05", '2', "1221.75", "1225.00", "1220.50", "1224.50", "2.75");
        addRow(0, 4, "TYH06", 'U', "110^10.5", "110^10.5", "110^10.5", "110^10.5", "0^07.5");
        addRow(0, 5, "ESH06", '4', "86.3200", "86.3200", "85.876", "85.973", "0.0230");
        addRow(1, 0, "SPH06", '2', "1228.00", "1232.50", "1225.00", "1228.70 S", "0.30");
        addRow(1, 1, "FCH06", '3', "105.150", "105.800", "105.100", "105.800 S", "0.550");
        addRow(1, 2, "SH06", 'E', "581^4", "581^4", "573^0", "574^2 S", "-10^0");
        addRow(1, 3, "CH06", 'E', "216^6", "217^0", "215^6", "216^0 S", "-1^2");
        addRow(1, 4, "GCM06", '1', "477.0", "477.0", "477.0", "477.0", "0.3");
        addRow(1, 5, "ZCZ05", '2', "233.23", "235.34", "233.00", "233.2", "-0.4");
    }

    /**
     * The first argument is the grid row and the second the column. For example, row 1 and column
     * 3 place a cell at 30, 6.
     */
    private void addRow(int row, int column, String symbol, char priceFormat, String open, String high, String low, String last, String netChange) {
        QuoteRow quote = new QuoteRow(view, priceFormat);
        quote.setSymbol(symbol);
        quote.setOpenText(open);
        quote.setHighText(high);
        quote.setLowText(low);
        quote.setLastText(last);
        quote.setNetChangeText(netChange);
        // Only a leading minus marks a loss. "-0^00.75" is negative, while "0.0230" and "0^07.5"
        // count as positive.
        boolean positive = !netChange.startsWith("-");
        QuoteCell cell = new QuoteCell(view, font, quote, positive);
        cell.onMove(column * 10, row * 6);
        cell.onResize(10, 6);
        view.cells[row][column] = cell;
    }

    @Override
    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        // Text is drawn at the cache font's size, matching the metrics the cells were sized with.
        graphics.setFont(graphics.getFont().deriveFont(font.getFont().getSize2D()));
        for (int row = 0; row < view.cells.length; row++) {
            for (int column = 0; column < view.cells[row].length; column++) {
                // Bounds are reassigned before each paint using the same formula as addRow.
                view.cells[row][column].onMove(column * 10, row * 6);
                view.cells[row][column].onResize(10, 6);
                view.cells[row][column].paintCell(graphics, false, false, false);
            }
        }
    }

    public void applyTheme(PropertyContainer theme) {
        for (int row = 0; row < view.cells.length; row++) {
            for (int column = 0; column < view.cells[row].length; column++) {
                view.cells[row][column].applySettings(theme);
            }
        }
    }
}
