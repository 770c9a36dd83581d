/*
 * One sample quote cell in the theme preview, drawn from a QuoteRow. Columns 0 to 5 show symbol,
 * open, high, low, last and net change, and any other column is empty. Colors are looked up in the
 * theme on each call, so edits show on the next repaint. Painting refreshes a range bar from the
 * row's parsed prices, draws the base cell, then draws the bar on top.
 */
package CVS.quoteboard;

import CVS.contract.Contract;
import CVS.properties.PropertyContainer;
import CVS.themes.ModuleConfig;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

class QuoteCell extends BaseCell {
    private QuoteRow row;
    private RangeBar thermometer;
    /**
     * Fixed at construction from the sign of the net change text. It picks the positive or
     * negative color for every price column.
     */
    private boolean positive;
    final QuoteBoardView view;

    public QuoteCell(QuoteBoardView view, FontMetricsCache font, QuoteRow row, boolean positive) {
        super(font, null);
        Objects.requireNonNull(view);
        this.view = view;
        this.row = row;
        this.positive = positive;
        thermometer = new RangeBar();
    }

    @Override
    protected String getCellText(int column) {
        switch (column) {
            case 0:
                return row.getSymbol();
            case 1:
                return row.getOpenText();
            case 2:
                return row.getHighText();
            case 3:
                return row.getLowText();
            case 4:
                return row.getLastText();
            case 5:
                return row.getNetChangeText();
        }
        return "";
    }

    @Override
    protected byte getAlignment(int column) {
        // The symbol column gets 0 and every other column gets 2.
        if (column > 0) {
            return 2;
        }
        return 0;
    }

    /**
     * Column 0 uses the text foreground. Price columns 1 to 5 all share the net change color for
     * this cell's sign, so a negative quote shows open, high and low in the negative color as
     * well.
     */
    @Override
    protected Color getColorFor(int column) {
        ModuleConfig config = view.getConfig();
        if (column > 0) {
            if (positive) {
                return (Color) config.getSetting("Net Change Positive Color").getValue();
            }
            return (Color) config.getSetting("Net Change Negative Color").getValue();
        }
        return (Color) config.getSetting("Foreground Color").getValue();
    }

    @Override
    protected FontStyle getFontStyle(int column) {
        if (column == 0) {
            return FontStyle.STYLE_BOLD;
        }
        return FontStyle.STYLE_PLAIN;
    }

    /**
     * The preview never marks a cell as highlighted, so the highlight colors are not drawn in it.
     */
    @Override
    protected boolean isHighlighted(int column) {
        return false;
    }

    @Override
    public void paintCell(Graphics graphics, boolean first, boolean second, boolean third) {
        updateThermometer();
        super.paintCell(graphics, first, second, third);
        thermometer.paint(graphics);
    }

    /**
     * Refreshed on every paint so prices, colors and bounds track the latest theme and cell
     * position. The cast requires the view's config to be a QuoteBoardModuleTheme. The bar is 12
     * units wide at the cell's left edge and spans its full height.
     */
    public void updateThermometer() {
        thermometer.setRange(row.getOpenPrice(), row.getHighPrice(), row.getLowPrice(), row.getLastPrice());
        PropertyContainer settings = ((QuoteBoardModuleTheme) view.getConfig()).getSettings();
        thermometer.setColor("Border Color", (Color) settings.getProperty("Foreground Color").getValue());
        thermometer.setColor("Last To High Color", (Color) settings.getProperty("Thermometer Last To High Color").getValue());
        thermometer.setColor("Low To Last Color", (Color) settings.getProperty("Thermometer Low To Last Color").getValue());
        thermometer.setColor("Open Arrow Color", (Color) settings.getProperty("Thermometer Open Color").getValue());
        Rectangle bounds = getBounds();
        thermometer.setBounds(bounds.x, bounds.y, 12, bounds.height);
    }

    /**
     * Column 0 is primary and every other column is secondary, so exactly one of the two holds for
     * any column.
     */
    @Override
    protected boolean isPrimaryColumn(int column) {
        return column == 0;
    }

    @Override
    protected boolean isSecondaryColumn(int column) {
        return column != 0;
    }

    @Override
    protected Contract getInstrument() {
        return null;
    }

    @Override
    protected char getTypeChar() {
        return ' ';
    }
}
