/*
 * Draws an indicator legend as a grid in which each indicator has a SeriesLegendModel whose label
 * fills the first column and whose drawable series values fill the remaining columns, wrapping
 * onto new rows. setIndicators rebuilds the models from a container. setColorScheme, setStyle,
 * setDisplayStyle, setRenderer and setTheme push formatters, the separator character, colours and
 * the font lookup into the canvas or its models. computeHeight sizes the grid from each model's
 * selected count, while paint places the label and value cells. The canvas owns the models and
 * releases them when they are replaced or when it is released.
 */
package CVS.chart;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.util.ColorUtil;
import CVS.chart.currency.ValueFormatter;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.collections.ObjectList;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;
import javax.swing.SwingConstants;

class IndicatorCanvas
extends GridLayout2 {
    private Color textColor;
    private Color backgroundColor;
    private ObjectList items;
    private char marker;
    private CharMapper colorScheme;
    private Rectangle cellBounds;
    private Contract fontSpec;

    public IndicatorCanvas() {
        this.setColumns(3);
        this.items = new ObjectList(0);
        // Character 32 is a space, used as the separator until setStyle reads one from a chart.
        this.marker = 32;
        this.backgroundColor = Color.BLACK;
        this.textColor = Color.BLACK;
        this.cellBounds = new Rectangle();
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        for (int i = 0; i < this.items.size(); ++i) {
            ((SeriesLegendModel)this.items.get(i)).release();
        }
        this.items.release();
        super.release();
    }

    public void setIndicators(IndicatorsContainer container) {
        int count;
        SeriesLegendModel model;
        for (int i = 0; i < this.items.size(); ++i) {
            ((SeriesLegendModel)this.items.get(i)).release();
        }
        this.items.clear();
        // Only show-all indicators get the colour scheme and current renderer; others get a null
        // label formatter.
        for (int i = 0; i < container.getIndicatorCount(); ++i) {
            AbstractIndicator indicator = container.getIndicator(i);
            model = new SeriesLegendModel(indicator);
            model.setSeparator(this.marker);
            if (indicator.isShowAll()) {
                model.setLabelFormatter(this.colorScheme);
                model.setFormatter(this.getRenderer());
            } else {
                model.setLabelFormatter(null);
            }
            this.items.add(model);
        }
        int columns = this.getColumns();
        int rows = 0;
        count = container.getIndicatorCount();
        for (int i = 0; i < count; ++i) {
            // Per indicator this is ceil(components / value columns) with a one-row minimum: with
            // 3 columns, 5 components give 4 / 2 + 1 = 3 rows and 0 components give -1 / 2 + 1 =
            // 1, as Java division truncates toward zero. Fewer than two columns would divide by
            // zero.
            int indicatorRows = (container.getIndicator(i).getComponentCount() - 1) / (columns - 1) + 1;
            rows += indicatorRows;
        }
        this.setScrollOffset(rows);
    }

    public void setDisplayStyle(PriceBar priceBar) {
        for (int i = 0; i < this.items.size(); ++i) {
            SeriesLegendModel model = (SeriesLegendModel)this.items.get(i);
            if (priceBar != null) {
                model.setDisplayFormat(priceBar);
                continue;
            }
            model.reset();
        }
    }

    public void setColorScheme(CharMapper colorScheme) {
        this.colorScheme = colorScheme;
        for (int i = 0; i < this.items.size(); ++i) {
            SeriesLegendModel model = (SeriesLegendModel)this.items.get(i);
            if (model.isCompact()) {
                model.setLabelFormatter(this.colorScheme);
                continue;
            }
            model.setLabelFormatter(null);
        }
    }

    public void setStyle(AbstractChart chart) {
        int i;
        for (i = 0; i < this.items.size(); ++i) {
            ((SeriesLegendModel)this.items.get(i)).reset();
        }
        if (chart == null) {
            return;
        }
        this.marker = chart.restart();
        for (i = 0; i < this.items.size(); ++i) {
            ((SeriesLegendModel)this.items.get(i)).setSeparator(this.marker);
        }
        SeriesDescriptor descriptor = chart.getSymbolInfo();
        if (descriptor == null) {
            return;
        }
        String descriptorName = SeriesDescriptor.getDescriptorName(descriptor);
        if (descriptorName == null) {
            return;
        }
        // fontSpec is replaced only when the chart has a descriptor with a name; otherwise the
        // previous contract stays in use.
        this.fontSpec = ContractFactory.getInstance().findContract(descriptorName);
    }

    @Override
    public void paint(Graphics graphics, InteractionMode mode) {
        int series;
        RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
        Graphics2D g2 = (Graphics2D)graphics;
        Map savedHints = hintsCache.getHints(g2);
        // The caller's rendering hints are saved here and restored after drawing, so the desktop
        // hints do not leak out of paint.
        hintsCache.setHints(g2, hintsCache.getDesktopHints());
        Rectangle bounds = this.getBounds();
        TextRenderer renderer = EmphasisManager.getInstance().getRenderer(this.fontSpec);
        this.cellBounds.width = this.getBounds().width;
        this.cellBounds.height = renderer.measureHeight(this.getBoldFont());
        int columns = this.indexAt(bounds.width);
        int row = 0;
        // Fallback colour for series: a dark background is adjusted in brightness, a light one is
        // darkened.
        Color defaultColor = ColorUtil.isDark(this.backgroundColor) ? ColorUtil.adjustBrightness(this.backgroundColor) : ColorUtil.darken(this.backgroundColor);
        int index = 0;
        while (index < this.items.size()) {
            SeriesLegendModel model = (SeriesLegendModel)this.items.get(index);
            g2.setFont(this.getFont());
            if (mode == InteractionMode.SELECTION) {
                g2.setColor(ChartColors.BACKGROUND);
            } else {
                g2.setColor(this.textColor);
            }
            g2.drawString(model.getLabel(), bounds.x + this.pageOffset(0), bounds.y + this.rowEnd(row));
            g2.setFont(this.getBoldFont());
            int column = 1;
            series = 0;
            while (series < model.getSeriesCount()) {
                // A series is drawn only when it is highlighted, enabled and editable; any other
                // series is skipped without taking a cell.
                if (!model.isHighlighted(series) || !model.isEnabled(series) || !model.isEditable(series)) {
                    ++series;
                    continue;
                }
                // Value cells run from column 1 to columns - 1: with 3 columns and 5 drawn series
                // they fill two cells on each of two rows and one cell on a third.
                if (column == columns) {
                    column = 1;
                    ++row;
                }
                Color seriesColor = defaultColor;
                if (model.isEnabled(series)) {
                    seriesColor = model.getColor(series);
                    // A series colour equal to the background is inverted so the value stays
                    // visible.
                    if (seriesColor != null && seriesColor.equals(this.backgroundColor)) {
                        seriesColor = ColorUtil.invert(seriesColor);
                    }
                }
                // In selection mode labels and values are all drawn in the chart background colour
                // instead of their own colours.
                if (mode == InteractionMode.SELECTION) {
                    g2.setColor(ChartColors.BACKGROUND);
                } else {
                    g2.setColor(seriesColor);
                }
                this.cellBounds.x = bounds.x + this.pageOffset(column);
                this.cellBounds.y = bounds.y + this.rowEnd(row);
                renderer.drawTextInFont(g2, this.cellBounds, this.getBoldFont(), SwingConstants.LEFT, SwingConstants.BOTTOM, graphics.getColor(), model.getSeparator(), model.getValueText(series), true);
                ++column;
                ++series;
            }
            // The next model always starts on a fresh row, even when the last row holds only one
            // value.
            ++row;
            ++index;
        }
        hintsCache.setHints(g2, savedHints);
    }

    @Override
    protected int computeHeight(int width) {
        // One column is kept for the label, so a width giving a single column or less leaves no
        // room for values and the height is 0.
        float valueColumns = (float)this.indexAt(width) - 1.0f;
        if (valueColumns <= 0.0f) {
            return 0;
        }
        int rows = 0;
        for (int i = 0; i < this.items.size(); ++i) {
            // Rows per model are ceil(selected / value columns): 5 selected in 2 value columns
            // gives 3. A model with none selected still takes one row for its label.
            rows += Math.max(1, (int)Math.ceil((float)((SeriesLegendModel)this.items.get(i)).countSelected() / valueColumns));
        }
        return this.toPixels(rows);
    }

    @Override
    public void setTheme(ChartSettings2 settings) {
        super.setTheme(settings);
        ChartSettings3 colors = settings.getDrawing();
        this.textColor = colors.getColor("Information");
        this.backgroundColor = colors.getColor("BoxBg");
        // Text in the same colour as the box background is inverted so it stays readable.
        if (this.backgroundColor.equals(this.textColor)) {
            this.textColor = ColorUtil.invert(this.textColor);
        }
    }

    @Override
    public void setRenderer(ValueFormatter formatter) {
        super.setRenderer(formatter);
        // Existing models get the formatter here; models built later by setIndicators take
        // getRenderer() only when their indicator is show-all.
        for (int i = 0; i < this.items.size(); ++i) {
            ((SeriesLegendModel)this.items.get(i)).setFormatter(formatter);
        }
    }
}
