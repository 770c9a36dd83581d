package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.chart.currency.CurrencyProvider;
import CVS.q.c.timezone.ZoneProvider;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Data tooltip of a chart: the main series values, the overlay values and the indicator rows,
 * stacked top to bottom in a translucent box. Each section can be shown or hidden on its own.
 */
class DataTooltip extends ChartTooltip {

    /** Gap between the box edge and its sections, and between two sections. */
    private static final int PADDING = 3;

    private QuoteInfoPanel2 mainValues;
    private TooltipValueBinding overlayValues;
    private TooltipBlock indicatorValues;

    private boolean mainVisible = true;
    private boolean overlayVisible = true;
    private boolean indicatorsVisible = true;

    private Color background = Color.WHITE;
    private int transparency = 0;

    private final Rectangle box = new Rectangle();

    public DataTooltip(AbstractChart dataSource, OverlayDataSource dataSet, ObjectListView rows,
            ZoneProvider zoneProvider, CurrencyProvider currencyProvider) {
        super("Data Tooltip", "");
        // Without a source a section is not built and stays empty.
        if (dataSource != null)
            mainValues = new QuoteInfoPanel2(this, dataSource, zoneProvider, currencyProvider);
        if (dataSet != null)
            overlayValues = new TooltipValueBinding(this, dataSet, zoneProvider, currencyProvider);
        if (dataSource != null)
            indicatorValues = new TooltipBlock(this, dataSource, rows, currencyProvider);
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        if (mainValues != null) mainValues.release();
        if (overlayValues != null) overlayValues.release();
        if (indicatorValues != null) indicatorValues.release();
        mainValues = null;
        overlayValues = null;
        indicatorValues = null;
        super.release();
    }

    public void setFont(Font font) {
        this.font = font;
        if (mainValues != null) mainValues.setFont(font);
        if (overlayValues != null) overlayValues.setFont(font);
        if (indicatorValues != null) indicatorValues.setFont(font);
    }

    public void setBackground(Color color) {
        background = color;
    }

    public void setForeground(Color color) {
        textColor = color;
        if (mainValues != null) mainValues.setColor(color);
        if (overlayValues != null) overlayValues.setColor(color);
        if (indicatorValues != null) indicatorValues.setColor(color);
    }

    /**
     * Transparency in percent: 0 paints the background opaque, 100 leaves it out.
     */
    public void setTransparency(int percent) {
        transparency = Math.max(0, Math.min(100, percent));
    }

    /**
     * Mapper of the price symbols of the main series and of the indicator rows that show prices.
     */
    public void setSymbolMapper(CharMapper mapper) {
        if (mainValues != null) mainValues.setFormat(mapper);
        if (indicatorValues != null) indicatorValues.setSymbolMapper(mapper);
    }

    /**
     * Mapper of the overlay series, which keeps its own symbol's format.
     */
    public void setDefaultMapper(CharMapper mapper) {
        if (overlayValues != null) overlayValues.setFormat(mapper);
    }

    public void showMainValues() { mainVisible = true; }
    public void hideMainValues() { mainVisible = false; }
    public void showOverlayValues() { overlayVisible = true; }
    public void hideOverlayValues() { overlayVisible = false; }
    public void showIndicatorValues() { indicatorsVisible = true; }
    public void hideIndicatorValues() { indicatorsVisible = false; }

    /**
     * The indicators whose rows are shown.
     */
    public ObjectListView getRows() {
        return indicatorValues != null ? indicatorValues.getView() : new ObjectList(0).getView();
    }

    public void setRows(ObjectListView rows) {
        if (indicatorValues != null) {
            indicatorValues.setItems(rows);
            indicatorValues.setFont(font);
            indicatorValues.setColor(textColor);
        }
    }

    /**
     * Hands the data point under the pointer to every section.
     */
    public void setValue(Object data) {
        if (mainValues != null) mainValues.setData(data);
        if (overlayValues != null) overlayValues.setData(data);
        if (indicatorValues != null) indicatorValues.setValue(data);
    }

    public int getWidth() {
        int width = 0;
        if (isShown(mainValues, mainVisible)) width = Math.max(width, mainValues.getWidth());
        if (isShown(overlayValues, overlayVisible)) width = Math.max(width, overlayValues.getWidth());
        if (isShown(indicatorValues, indicatorsVisible)) width = Math.max(width, indicatorValues.getWidth());
        return width + 2 * PADDING;
    }

    public int getHeight() {
        int height = PADDING;
        if (isShown(mainValues, mainVisible)) height += mainValues.getHeight() + PADDING;
        if (isShown(overlayValues, overlayVisible)) height += overlayValues.getHeight() + PADDING;
        if (isShown(indicatorValues, indicatorsVisible)) height += indicatorValues.getHeight() + PADDING;
        return height;
    }

    /**
     * Places the box at x, y, moved inside the area where it would cross its edges.
     */
    public void setLocation(int x, int y, Rectangle area) {
        int width = getWidth();
        int height = getHeight();
        if (area != null) {
            if (x + width > area.x + area.width) x = area.x + area.width - width;
            if (x < area.x) x = area.x;
            if (y + height > area.y + area.height) y = area.y + area.height - height;
            if (y < area.y) y = area.y;
        }
        box.setBounds(x, y, width, height);

        int top = y + PADDING;
        if (isShown(mainValues, mainVisible)) {
            mainValues.setLocation(x + PADDING, top);
            top += mainValues.getHeight() + PADDING;
        }
        if (isShown(overlayValues, overlayVisible)) {
            overlayValues.setLocation(x + PADDING, top);
            top += overlayValues.getHeight() + PADDING;
        }
        if (isShown(indicatorValues, indicatorsVisible))
            indicatorValues.setLocation(x + PADDING, top);
    }

    @Override
    public void paint(Graphics g, InteractionMode mode) {
        if (box.width == 0 || box.height == 0) return;
        Graphics2D g2 = (Graphics2D) g;
        Composite previous = g2.getComposite();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (100 - transparency) / 100f));
        g2.setColor(background);
        g2.fillRect(box.x, box.y, box.width, box.height);
        g2.setComposite(previous);
        g2.setColor(textColor);
        g2.drawRect(box.x, box.y, box.width - 1, box.height - 1);

        if (isShown(mainValues, mainVisible)) mainValues.paint(g, mode);
        if (isShown(overlayValues, overlayVisible)) overlayValues.paint(g, mode);
        if (isShown(indicatorValues, indicatorsVisible)) indicatorValues.paint(g, mode);
    }

    private static boolean isShown(TooltipContainer section, boolean visible) {
        return visible && section != null && section.size() > 0;
    }
}
