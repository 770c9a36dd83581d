/*
 * Shows a chart's info box as a column of named, collapsible InfoBoxItem children: current point
 * quotes, session OHLC, indicators, position P/L when pro features are available, and one quote
 * item per overlay. The host drives it through setChart, setBar, setCharMapper, setIndicators,
 * loadFrom and the overlay callbacks, and each one pushes data into content widgets held in fields
 * or found by name with findChild. Overlay items are keyed by overlay name and hold QuoteLabels,
 * which later callbacks cast back. onChanged2 and onStateChanged finish by calling updateLayout,
 * so widths follow the new formatting.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.chart.currency.CurrencyProvider;
import CVS.chart.currency.ValueFormatter;
import CVS.q.c.timezone.ZoneConverter;
import CVS.q.c.timezone.ZoneProvider;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Iterator;

class ChartInfoPanel2 extends AbstractChartRenderer {
    private String overlayLabel;
    private String sessionLabel;
    private String indicatorsLabel;
    private String orderEntryLabel;
    private QuoteLabels currentPointItem;
    private IndicatorCanvas indicatorsItem;
    private OhlcSummaryPanel sessionItem;
    /**
     * Stays null when pro features were unavailable at construction.
     */
    private PositionChartPanel orderEntryItem;
    /**
     * Last chart passed to setChart, null until then; loadFrom, onChanged2 and onStateChanged only
     * touch the current point item when it is set.
     */
    private AbstractChart currentChart;
    private ComponentBounds context;

    /**
     * The order of addChild calls fixes the initial order: current point, session, indicators,
     * then order entry. onOverlayAdded later inserts overlay items at index 1, right after current
     * point.
     */
    public ChartInfoPanel2(ComponentBounds context, ChartHost2 host, FontSizeController fontSize) {
        super(context, host, fontSize);
        this.context = context;
        this.currentPointItem = new QuoteLabels(context);
        this.addChild(new InfoBoxItem("current point", this.currentPointItem));
        this.sessionItem = new OhlcSummaryPanel(context);
        this.sessionLabel = Messages.getMessage("Charts", "SESSION");
        this.addChild(new InfoBoxItem("session", this.sessionLabel, this.sessionLabel, this.sessionItem, false));
        this.indicatorsItem = new IndicatorCanvas();
        this.indicatorsLabel = Messages.getMessage("Charts", "INDICATORS");
        this.addChild(new InfoBoxItem("indicators", this.indicatorsLabel, this.indicatorsItem));
        if ( ChartOptions.isProFeatureAvailable() ) {
            this.orderEntryItem = new PositionChartPanel(context); // P/L
            this.orderEntryLabel = Messages.getMessage("Charts", "POSITION P/L");
            this.addChild(new InfoBoxItem("order entry", this.orderEntryLabel, this.orderEntryItem));
        }

    }

    @Override
    public void release() {
        // Prevents releasing the child widgets a second time.
        if ( this.isReleased2() ) return;

        if (this.orderEntryItem != null) {
            this.orderEntryItem.release();
        }

        this.currentPointItem.release();
        this.indicatorsItem.release();
        this.sessionItem.release();
        super.release();
    }

    @Override
    public void setBar(PriceBar tick) {
        super.setBar(tick);
        this.currentPointItem.setTickData(tick);
        this.indicatorsItem.setDisplayStyle(tick);
        // Each overlay item shows the overlay's own bar matching the given tick; overlays without
        // an item are skipped.
        Iterator it = this.host.getOverlayItems().iterator();

        while(it.hasNext()) {
            ChartOverlay overlay = (ChartOverlay)it.next();
            PriceBar displayTick = (PriceBar)overlay.getOverlayList().findBar(tick);
            InfoBoxItem unit = this.findChild(overlay.getOverlayName());
            QuoteLabels item = unit == null ? null : (QuoteLabels)unit.getContent();
            if (item != null) {
                item.setTickData(displayTick);
            }
        }

    }

    @Override
    public void setCharMapper(CharMapper mapper) {
        super.setCharMapper(mapper);
        this.currentPointItem.setFormat(mapper);
        this.indicatorsItem.setColorScheme(mapper);
        this.sessionItem.setDisplayFormat(mapper);
    }

    @Override
    public void setChart(AbstractChart chart) {
        super.setChart(chart);
        this.currentChart = chart;
        this.currentPointItem.setQuote(chart);
        this.indicatorsItem.setStyle(chart);
        this.sessionItem.setDataSource(chart);
        boolean showSessionItem = true;
        // The session item is hidden for an imported XLS chart that has no data source, and for
        // any descriptor whose code is "day".
        if (chart != null) {
            AbstractChartController controller;
            if (chart.getSymbolInfo().getDataSource().getType() == DataSourceType.XLS_FILE) {
                // XLS-backed charts are treated as AbstractChartController to reach their data
                // source.
                controller = (AbstractChartController) chart;
                showSessionItem = controller.getDataSource() != null;
            }

            ChartDescriptor descriptor = chart.getSymbolInfo().getChartDescriptor();
            if (descriptor != null && descriptor.getCode().equals("day")) {
                showSessionItem = false;
            }
        }

        this.sessionItem.setEnabled(showSessionItem);
        // The current point item's expanded state is toggled after every chart change.
        InfoBoxItem cpb = this.findChild("current point");
        if (cpb != null) {
            cpb.toggleExpanded();
        }

    }

    @Override
    public void setIndicators(IndicatorsContainer indicators) {
        super.setIndicators(indicators);
        this.updateIndicators(indicators);
    }

    /**
     * Keeps the indicators item only while the container holds indicators: a count of 0 detaches
     * it, and a later positive count adds a new item with the same label and canvas. The canvas
     * receives the container either way.
     */
    private void updateIndicators(IndicatorsContainer container) {
        boolean display = container.getIndicatorCount() > 0;
        InfoBoxItem item = this.findChild("indicators");
        if (display) {
            if (item == null) {
                this.addChild(new InfoBoxItem("indicators", this.indicatorsLabel, this.indicatorsItem));
            }
        } else {
            this.detachChild(item);
        }

        this.indicatorsItem.setIndicators(container);
    }

    @Override
    public void loadFrom(ChartSettings2 theme) {
        ChartHost2 manager = this.host;
        // Without a host, nothing is applied, not even the base theme; a null theme stops after
        // the base class has loaded it.
        if (manager == null) {
            return;
        }

        super.loadFrom(theme);
        if (theme == null) {
            return;
        }

        // Items get the color resolved against the box background. Where resolveColor gives null,
        // or there is no current chart, the item's expanded state is toggled instead.
        Color backdrop = theme.getDrawing().getColor("BoxBg");
        InfoBoxItem cpb = this.findChild("current point");
        if (this.currentChart != null && cpb != null) {
            Color color = resolveColor(this.currentChart.getDataView(), backdrop);
            if (color != null) {
                cpb.setColor(color);
            } else {
                cpb.toggleExpanded();
            }
        } else if (cpb != null) {
            cpb.toggleExpanded();
        }

        Iterator it = manager.getOverlayItems().iterator();

        while(it.hasNext()) {
            ChartOverlay overlay = (ChartOverlay)it.next();
            AbstractChart chart = overlay.getOverlayChart();
            // Overlays without a chart are skipped, and hidden overlay items are toggled rather
            // than colored.
            if (chart != null) {
                InfoBoxItem item = this.findChild(overlay.getOverlayName());
                if (item != null && item.isShown()) {
                    Color color = resolveColor(chart.getDataView(), backdrop);
                    if (color != null) {
                        item.setColor(color);
                    } else {
                        item.toggleExpanded();
                    }
                } else if (item != null) {
                    item.toggleExpanded();
                }
            }
        }

    }

    @Override
    void onOverlayAdded(ChartOverlay overlay) {
        QuoteLabels item = new QuoteLabels(this.context);
        // The item starts disabled and is enabled only when a chart is known; without one, its
        // description is the literal "OVERLAY".
        item.setEnabled(false);
        this.overlayLabel = Messages.getMessage("Charts", "OVERLAY");
        // Index 1 places each new overlay directly below the current point item, ahead of earlier
        // overlays.
        this.insertChild(new InfoBoxItem(overlay.getOverlayName(), this.overlayLabel, this.overlayLabel, item, true), 1);
        AbstractChart chart = overlay.getOverlayChart();
        item.setFormat(overlay.getDataSync());
        item.setQuote(chart);
        item.setEnabled(chart != null);
        String desc;
        desc = chart != null ? chart.getSymbolInfo().getDisplayName() : "OVERLAY";
        // Imported XLS data gets the localized "Imported" prefix, both here and in
        // updateOverlayChart.
        if (chart != null && chart.getSymbolInfo().getDataSource().getType() == DataSourceType.XLS_FILE) {
            desc = Messages.getMessage("Charts", "Imported") + " " + desc;
        }

        InfoBoxItem ib = this.findChild(overlay.getOverlayName());
        if (ib != null) {
            ib.setHint(desc);
            ib.setSubtitle(desc);
            ib.toggleExpanded();
            ib.resetLayout();
        }

        InfoBoxItem cpb = this.findChild("current point");
        if (cpb != null) {
            cpb.toggleExpanded();
        }

    }

    @Override
    void onOverlayRemoved(ChartOverlay overlay) {
        // An overlay with no item is ignored.
        InfoBoxItem item = this.findChild(overlay.getOverlayName());
        if (item != null) {
            this.detachChild(item);
        }

    }

    @Override
    void updateContent() {
        this.layoutChildren();
    }

    @Override
    void onOverlayChanged(ChartOverlay overlay) {
        // Selects the named overlay's item and clears the selection on every other item named by
        // the host's sorted names; if the overlay has no item, all of them are deselected.
        if (overlay == null) {
            return;
        }

        InfoBoxItem obItem = this.findChild(overlay.getOverlayName());
        boolean select = obItem != null;
        if (select) {
            obItem.setSelected(select);
        }

        Iterator i = this.host.getSortedNames().iterator();

        while(i.hasNext()) {
            String name = (String)i.next();
            InfoBoxItem item = this.findChild(name);
            if (item != null && (!select || !item.equals(obItem))) {
                item.setSelected(false);
            }
        }

    }

    @Override
    void updateOverlayChart(AbstractChart chart, String name) {
        // Refreshes every overlay item, not only the named one: the named overlay takes the
        // supplied chart and the rest use their own. A null name or chart does nothing.
        if (name != null && chart != null) {
            AbstractChart overlayChart = chart;

            Iterator it = this.host.getOverlayItems().iterator();

            while(it.hasNext()) {
                ChartOverlay overlay = (ChartOverlay)it.next();
                if (overlay.getOverlayName().equals(name)) {
                    overlayChart = chart;
                } else {
                    overlayChart = overlay.getOverlayChart();
                }

                if (overlayChart != null) {
                    InfoBoxItem unit = this.findChild(overlay.getOverlayName());
                    QuoteLabels item = unit == null ? null : (QuoteLabels)unit.getContent();
                    if (item != null) {
                        item.setEnabled(true);
                        // The formatter stays null when no currency provider is available.
                        CurrencyProvider provider = this.getLabelFont();
                        ValueFormatter formatter = provider == null ? null : provider.formatterFor(overlayChart);
                        item.setQuote(overlayChart);
                        item.setFormat(overlay.getDataSync());
                        item.setRenderer(formatter);
                        String desc = overlayChart.getSymbolInfo().getDisplayName();
                        if (overlayChart.getSymbolInfo().getDataSource().getType() == DataSourceType.XLS_FILE) {
                            desc = Messages.getMessage("Charts", "Imported") + " " + desc;
                        }

                        InfoBoxItem ib = this.findChild(overlay.getOverlayName());
                        if (ib != null) {
                            ib.setHint(desc);
                            ib.setSubtitle(desc);
                        }
                    }
                }
            }

            return;
        }

    }

    @Override
    void updateLayout() {
        try {
            this.currentPointItem.updateItemSpacing();
            // The current point item's first page position sets the box width, which is padded by
            // the left and right insets, and every shown child is stretched to that width.
            // Failures are reported and may leave sizes partly updated.
            int width = this.currentPointItem.firstPagePosition();
            Rectangle frame = this.getBounds();
            Insets padding = this.getPadding();
            frame.setSize(width + padding.left + padding.right, (int)frame.getHeight());
            ObjectListView children = this.getChildList();

            for(int i = 0; i < children.size(); ++i) {
                InfoBoxItem item = (InfoBoxItem)children.get(i);
                InfoBoxArea itemContent = item.getContent();
                // Grid content recomputes its spacing while the children are walked.
                if (itemContent instanceof GridLayout2) {
                    ((GridLayout2)itemContent).updateItemSpacing();
                }

                if (item.isShown()) {
                    Rectangle ir = item.getBounds();
                    item.setBounds((int)ir.getX(), (int)ir.getY(), width, (int)ir.getHeight());
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Charts - update RegularChartInfoBox width based on price representation");
        }

    }

    @Override
    public void onChanged2() {
        // Without a currency provider, nothing is refreshed and no layout runs.
        CurrencyProvider currencyProvider = this.getLabelFont();
        if (currencyProvider == null) {
            return;
        }

        if (this.currentChart != null) {
            ValueFormatter renderer = currencyProvider.formatterFor(this.currentChart);
            this.currentPointItem.setRenderer(renderer);
            this.sessionItem.setRenderer(renderer);
            this.indicatorsItem.setRenderer(renderer);
        }

        Iterator it = this.host.getOverlayItems().iterator();

        // Null overlays are skipped; once the iterator is exhausted, the layout is recomputed and
        // the method returns.
        while(true) {
            ChartOverlay overlay;
            do {
                if (!it.hasNext()) {
                    this.updateLayout();
                    return;
                }

                overlay = (ChartOverlay)it.next();
            } while(overlay == null);

            InfoBoxItem infoItem = this.findChild(overlay.getOverlayName());
            if (infoItem != null) {
                QuoteLabels item = (QuoteLabels)infoItem.getContent();
                if (item != null) {
                    item.setRenderer(currencyProvider.formatterFor(overlay.getOverlayChart()));
                }
            }
        }
    }

    @Override
    public void onStateChanged(ZoneProvider globalZoneProvider) {
        // Each chart gets a converter built for that chart by the global zone provider, and
        // overlay items follow the same loop shape as onChanged2.
        if (this.currentChart != null) {
            ZoneConverter converter = globalZoneProvider.createDisplay(this.currentChart);
            this.currentPointItem.setTimeZone(converter);
        }

        Iterator it = this.host.getOverlayItems().iterator();

        while(true) {
            ChartOverlay overlay;
            do {
                if (!it.hasNext()) {
                    this.updateLayout();
                    return;
                }

                overlay = (ChartOverlay)it.next();
            } while(overlay == null);

            InfoBoxItem infoItem = this.findChild(overlay.getOverlayName());
            if (infoItem != null) {
                QuoteLabels item = (QuoteLabels)infoItem.getContent();
                if (item != null) {
                    item.setTimeZone(globalZoneProvider.createDisplay(overlay.getOverlayChart()));
                }
            }
        }
    }
}
