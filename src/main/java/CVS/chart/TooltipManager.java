/*
 * Owns the single chart data tooltip and decides when it appears, what it shows and when it goes.
 * showAt looks for a value under the point in the main data, then in the overlay data set, then in
 * each indicator's plot items. It creates the tooltip on the first hit, chooses which value groups
 * to show, narrows or restores its rows, sets the value and places it left of the point. A miss
 * schedules a hide after 300 ms; a hit cancels any pending hide. The font size is exposed as a
 * FloatSetting, and currency and time zone providers arrive through listener callbacks.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.chart.currency.CurrencyListener;
import CVS.chart.currency.CurrencyProvider;
import CVS.q.c.timezone.TimeZoneListener;
import CVS.q.c.timezone.ZoneProvider;
import CVS.util.TimerRegistry;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

class TooltipManager extends LifecycleObject implements CurrencyListener,
        FloatSetting, TimeZoneListener {

    private ChartSurface panel;
    private ChartSettings2 theme;

    private FontSizeController registry;
    private Font font;

    private CurrencyProvider factory;

    private AbstractChart dataSource;
    private OverlayDataSource dataSet;

    private ZoneProvider hitTester;

    /**
     * Indicators from the last setItems, used as the tooltip's rows unless one indicator was hit.
     */
    private ObjectList rows;

    /**
     * Null whenever no tooltip is showing.
     */
    private DataTooltip tooltip;

    private CharMapper symbolMapper;
    private CharMapper defaultMapper;

    /**
     * Non-null while a hide is pending; cancelHide and reset clear it.
     */
    private ChartRefreshTask2 hideTask;

    public TooltipManager(ChartSurface panel, ChartSettings2 theme,
            FontSizeController registry) {

        this.panel = panel;
        this.theme = theme;

        font = registry.getFont();
        this.registry = registry;
        // Registered as a target of the font size controller; release removes it.
        registry.addTarget(this);

        dataSource = null;

        rows = new ObjectList(0);

        tooltip = null;

    }

    @Override
    public void release() {

        if (isReleased2()) return;

        // Any pending hide is cancelled before the tooltip itself is released.
        cancelHide();
        hide();

        rows.release();

        dataSource = null;
        dataSet = null;

        registry.removeTarget(this);
        registry = null;

        theme = null;
        panel = null;

        super.release();

    }

    public void setDataSource(AbstractChart ds) {
        dataSource = ds;
    }

    public void setSymbolMapper(CharMapper filter) {
        this.symbolMapper = filter;
        // Applied to a live tooltip now, and again on every showAt.
        if (tooltip != null) tooltip.setSymbolMapper(filter);
    }

    public void setDataSet(OverlayDataSource value) {
        dataSet = value;
    }

    public void setDefaultMapper(CharMapper filter) {
        this.defaultMapper = filter;
        if (tooltip != null) tooltip.setDefaultMapper(filter);
    }

    public void setItems(IndicatorsContainer c) {

        // Only the list is replaced; a tooltip that is already showing keeps its rows until showAt
        // restores them.
        rows.clear();

        AbstractIndicator l;

        for (int i = 0; i < c.getIndicatorCount(); i++) {

            l = c.getIndicator(i);

            rows.add(l);

        }

    }

    public void paint(Graphics g, InteractionMode mode) {
        if (tooltip != null) tooltip.paint(g, mode);
    }

    public synchronized boolean isVisible() {
        // Always reports false, whether or not a tooltip exists.
        return false;
    }

    /**
     * Returns true only when a tooltip existed and was released; anything thrown while releasing
     * it is swallowed.
     */
    public synchronized boolean hide() {

        boolean result = false;

        try {

            if (tooltip != null) {
                tooltip.release();
                tooltip = null;
                result = true;
            }

        } catch (Throwable t) {
        }

        return result;

    }

    /**
     * Ignores the coordinates and behaves exactly like hide.
     */
    public synchronized boolean hideAt(int X, int Y) {

        boolean result = false;

        try {

            if (tooltip != null) {
                tooltip.release();
                tooltip = null;
                result = true;
            }

        } catch (Throwable t) {
        }

        return result;

    }

    public synchronized boolean showAt(int X, int Y) {

        boolean result = false;

        try {

            // With the setting off, nothing is looked up, and an existing tooltip is neither
            // updated nor hidden.
            if (!theme.getBooleanSetting("Chart Tooltip Text Box"))
                return false;

            Object data = null;

            // Main data is looked up only when the source is not started.
            if (dataSource != null && !dataSource.isStarted()) {
                data = dataSource.getDataView().getValueAt(X, Y);
            }

            // Stays true when no overlay lookup happens, even if no main data was found.
            boolean mainDataAvailable = true;

            // Overlay data is tried only when the main lookup gave nothing; mainDataAvailable then
            // marks the value as overlay data.
            if (data == null && dataSet != null) {
                data = dataSet.getLinesHandle().getValueAt(X, Y);
                mainDataAvailable = false;
            }

            int index;
            AbstractIndicator l = null;
            AbstractIndicator l0;

            if (data == null) {

                // The first indicator with any plot item that returns a value wins, and l records
                // it for the branches below.
                for (int i = 0; i < rows.size(); i++) {

                    l0 = (AbstractIndicator) rows.get(i);

                    index = 0;

                    int size = l0.getComponentCount();

                    while (index < size) {

                        PlotItem item = l0.getComponentRendererAt(index);

                        if (item != null) data = item.getValueAt(X, Y);

                        if (data != null) {
                            l = l0;
                            break;
                        }

                        index++;

                    }

                    if (data != null) break;
                }

            }

            if (data != null) {

                cancelHide();

                // Built once, with either all rows or only the hit indicator; later calls reuse
                // it.
                if (tooltip == null) {

                    ObjectList items = rows;

                    if (l != null) {
                        items = new ObjectList(1);
                        items.add(l);
                    }

                    tooltip = new DataTooltip(dataSource, dataSet, items.getView(),
                            hitTester, factory);

                    tooltip.setFont(font);
                    tooltip.setBackground(tooltipBackground());
                    tooltip.setForeground(tooltipForeground());
                    tooltip.setTransparency(transparency());

                }

                // Mappers are applied again on every show, so changes made while hidden also take
                // effect.
                tooltip.setSymbolMapper(symbolMapper);
                tooltip.setDefaultMapper(defaultMapper);

                // An indicator hit shows indicator values only, and an overlay hit shows overlay
                // values only. Otherwise main and indicator values are shown, plus overlay values
                // when a data set exists.
                if (l != null) {

                    tooltip.hideMainValues();
                    tooltip.hideOverlayValues();
                    tooltip.showIndicatorValues();

                } else if (!mainDataAvailable) {

                    tooltip.hideMainValues();
                    tooltip.showOverlayValues();
                    tooltip.hideIndicatorValues();

                } else {

                    tooltip.showMainValues();

                    if (dataSet != null) {
                        tooltip.showOverlayValues();
                    }

                    tooltip.showIndicatorValues();

                }

                // Rows are narrowed or restored only when there are several indicators. For
                // example, with rows A and B, a hit on B sets the rows to [B] unless they already
                // are [B]. A later hit on main data with rows [B] restores [A, B].
                if (rows.size() > 1) {

                    ObjectListView tooltipRows = tooltip.getRows();

                    if (l != null) {

                        boolean mustUpdateRows = true;

                        if (tooltipRows.size() == 1
                                && tooltipRows.first() == l)
                            mustUpdateRows = false;

                        if (mustUpdateRows) {
                            ObjectList items = new ObjectList(1);
                            items.add(l);
                            tooltip.setRows(items.getView());
                        }

                    } else {

                        // a tooltip narrowed to one indicator gets all rows back
                        boolean mustUpdateRows = tooltipRows.size() == 1;

                        if (mustUpdateRows)
                            tooltip.setRows(rows.getView());

                    }

                }

                tooltip.setValue(data);

                result = true;

            } else {

                // On a miss, a visible tooltip stays for now and result is true, so it is still
                // repositioned below.
                if (tooltip != null) {
                    scheduleHide();
                    result = true;
                }

            }

            if (result && tooltip != null) {

                // The tooltip's right edge is placed at X; the panel bounds are passed along with
                // the position.
                tooltip.setLocation(X - tooltip.getWidth(), Y,
                        panel.getBounds());

            }

        } catch (Throwable t) {
            // Any failure is printed, and the result set so far is returned.
            t.printStackTrace();
        }

        return result;

    }

    @Override
    public float getValue() {
        return font.getSize2D();
    }

    @Override
    public void setValue(float size) {

        // An equal size returns early without deriving a font. Float.compare also treats two NaN
        // values as equal.
        if (Float.compare(size, font.getSize2D()) == 0)
            return;

        font = FontFactory.deriveFontBySize(font, size);

        if (tooltip != null) tooltip.setFont(font);

    }

    /**
     * Upper limit reported for this float setting.
     */
    public float getMaxFontSize() {
        return 36.0F;
    }

    @Override
    public void applyFont() {

        Font f1 = registry.getFont();
        // Takes the controller's current base font but keeps this tooltip's size and forces a
        // plain style.
        font = FontFactory.deriveFontBySizeAndStyle(f1, getValue(),
                FontStyle.STYLE_PLAIN);

        if (tooltip != null) tooltip.setFont(font);

    }

    private Color tooltipBackground() {
        return theme.getTooltipSettings().getColor("Tooltip BG");
    }

    private Color tooltipForeground() {
        return theme.getTooltipSettings().getColor("Tooltip FG");
    }

    private int transparency() {
        return theme.getTooltipSettings().getInt("Tooltips Transp");
    }

    private void cancelHide() {
        synchronized (this) {
            if (hideTask != null) {
                hideTask.cancelSafely();
                hideTask = null;
            }
        }
    }

    private void scheduleHide() {
        synchronized (this) {
            if (hideTask == null) {
                // Only one hide is scheduled at a time; a repeated miss within 300 ms does not
                // push it back.
                hideTask = new ChartRefreshTask2(this);
                TimerRegistry.getInstance().getDefaultGroup().schedule(hideTask, 300L);
            }
        }
    }

    /**
     * Clears the pending hide without cancelling it and releases the tooltip. The repaint happens
     * outside the lock, and only when a tooltip was removed.
     */
    final void reset() {

        boolean visible = false;

        synchronized (this) {
            hideTask = null;
            if (tooltip != null) {
                tooltip.release();
                tooltip = null;
                visible = true;
            }
        }

        if (visible) panel.repaint();

    }

    @Override
    public void onStateChanged(ZoneProvider zoneProvider) {
        // Only the first provider is kept; later notifications are ignored.
        if (hitTester == null) hitTester = zoneProvider;
    }

    @Override
    public void onProviderChanged(CurrencyProvider factory) {
        // Only tooltips created after this call get the new provider.
        this.factory = factory;
    }

    @Override
    public void onChanged2() {
    }

}
