/*
 * Panel that shows a stored history entry as a chart with editing, menus, popups and selection
 * turned off. The constructor takes a chart frame from the workspace settings store, builds a
 * HistorySession for the entry and a ProfitIndicators set on its runtime, and starts a
 * PopulateTask worker. The worker calls populate, which waits for the runtime to leave its init
 * states and then, in order, applies the chart settings, adds the price, marker, order, position,
 * event and label layers, installs the entry's indicators plus the profit indicators, and draws
 * the saved labels. Bars are matched to stored records by trade count with a binary search.
 * dispose removes and releases the created layers, then the indicators, frame and session.
 */
package CVS.H.chart.history;

import CVS.quotes.BarField;
import CVS.quotes.DailyBarRecord;
import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.algo.AlgoRuntime;
import CVS.algo.BarPresentation;
import CVS.algo.Chart;
import CVS.algo.ParamsIndicator;
import CVS.algo.PriceBar;
import CVS.algo.RuntimeState;
import CVS.H.order.bridge.AlgoTradingApi;
import CVS.H.chart.overlay.DelegatingLayer;
import CVS.H.chart.overlay.GridPopup;
import CVS.H.chart.overlay.MarkerLayer;
import CVS.H.chart.overlay.OrdersOverlay;
import CVS.H.chart.overlay.PositionsOverlay;
import CVS.H.chart.overlay.ShadedRangeLayer;
import algo.profit.ProfitIndicators;
import CVS.workspace.SettingsStore;
import CVS.workspace.WorkspacesFrame;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.ChartArea;
import CVS.chart.ChartFrame;
import CVS.chart.ChartSettings;
import CVS.chart.ChartSettings2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import qst.trading.bridge.IChart;
import qst.trading.bridge.IIndicator;

/**
 * The layer fields are set only by loadChartLayers on the worker thread and cleared by dispose.
 * Each stays null if its step never ran or failed before it was assigned, and dispose checks for
 * that.
 */
public class HistoryChartView extends ComponentPanel {

    /**
     * Related chart.
     */
    private HistoryEntry model;
    /**
     * The shared series.
     */
    private HistorySession chartSource;
    /**
     * The chart panel.
     */
    private ChartFrame chartPanel;
    /**
     * The shared series.
     */
    private ShadedRangeLayer priceSeries;
    /**
     * The shared series with labels.
     */
    private GridPopup eventLabels;
    /**
     * The shared series.
     */
    private PositionsOverlay orderMarkers;
    /**
     * The shared series.
     */
    private OrdersOverlay positionMarkers;
    /**
     * The series
     */
    private MarkerLayer quoteLine;
    /**
     * The shared series with orders and positions.
     */
    private DelegatingLayer eventStore;
    /**
     * The earnings indicator.
     */
    private ProfitIndicators indicatorFilter;

    /**
     * Constructor.
     *
     * @param model,  the model.
     */
    public HistoryChartView(HistoryEntry model) {
        // The model is stored before the early return below, so it is kept even when the view
        // stays empty.
        this.model = model;

        //  The frame
        WorkspacesFrame wsFrame = CVSApplication.getInstance().getWorkspacesFrame();
        // Without a settings store the view stays empty: no panel, session or indicators are
        // created and populate is never started.
        if (wsFrame.getSettingsStore() == null) {
            return;
        }

        SettingsStore store = wsFrame.getSettingsStore();
        // The frame is fetched under the name registered for "Charts" and closed right away,
        // before it is placed in this panel.
        this.chartPanel = (ChartFrame) store.getFrameSettings(store.registerName("Charts", false));
        this.chartPanel.close();

        // Layout the controls
        this.setLayout(new BorderLayout());
        this.add(this.chartPanel, BorderLayout.CENTER);
        this.setPreferredSize(new Dimension(1000, 600));

        // Create indicators
        chartSource = new HistorySession(model);
        // The profit indicators run on the same runtime as the session, and loadIndicators merges
        // their data set with the entry's own indicators.
        indicatorFilter = new ProfitIndicators(chartSource.getRuntime());

        // create the series in another thread
        (new PopulateTask(this, "TAG - populate chart view")).start();
    }

    /**
     * Releases the layers and the chart panel.
     */
    @Override
    public void dispose() {
        // Teardown runs only when canClose() reports false. When it reports true, nothing is
        // released and super.dispose is not reached.
        if (this.canClose()) {
            return;
        }

        // Each layer is removed from the analysis area before it is released, then nulled so that
        // a later call skips it.
        if (priceSeries != null) {
            this.chartPanel.getChartPane().getAnalysis().removeLayer(priceSeries);
            priceSeries.release();
            priceSeries = null;
        }
        if (eventLabels != null) {
            this.chartPanel.getChartPane().getAnalysis().removeLayer(eventLabels);
            eventLabels.release();
            eventLabels = null;
        }
        if (quoteLine != null) {
            this.chartPanel.getChartPane().getAnalysis().removeLayer(quoteLine);
            quoteLine.release();
            quoteLine = null;
        }
        if (orderMarkers != null) {
            this.chartPanel.getChartPane().getAnalysis().removeLayer(orderMarkers);
            orderMarkers.release();
            orderMarkers = null;
        }
        if (positionMarkers != null) {
            this.chartPanel.getChartPane().getAnalysis().removeLayer(positionMarkers);
            positionMarkers.release();
            positionMarkers = null;
        }
        if (eventStore != null) {
            this.chartPanel.getChartPane().getAnalysis().removeLayer(eventStore);
            eventStore.release();
            eventStore = null;
        }
        // Indicators are released before the frame is disposed, and the session, which owns the
        // runtime, is released last.
        indicatorFilter.release();

        this.chartPanel.dispose();
        chartSource.release();

        model = null;


        super.dispose();
    }

    /**
     * Create and show the data model.
     */
    final void populate() {
        // create the series and wait for the scheduled condition (init, start)
        AlgoRuntime runtime = this.chartSource.getRuntime();
        RuntimeState state = null;
        // Without a runtime there is nothing to wait for or show.
        if (runtime == null) {
            return;
        } else {
            state = runtime.getState();
        }
        // Polls every millisecond while initialisation is scheduled or running. An interrupt ends
        // the wait early, and the last state read then decides whether loading goes on.
        while (state == RuntimeState.INIT_SCHEDULED || state == RuntimeState.INITING) {
            try {
                Thread.sleep(1);
            } catch (Throwable t) {
                break;
            }
            state = runtime.getState();
        }
        // Loading goes ahead only once the runtime is inited or in one of its start states. Any
        // other state returns without touching the chart.
        if (state == RuntimeState.INITED
                || state == RuntimeState.START_SCHEDULED
                || state == RuntimeState.STARTING
                || state == RuntimeState.STARTED) {
        } else {
            return;
        }

        // All ready, load the contents
        this.applySettings();
        // Settings come first, because the frame is reset and activated there before layers attach
        // to its chart pane. Each step catches its own errors, so a failure in one does not stop
        // the next.
        this.loadChartLayers();
        this.loadIndicators();
        this.loadLabels();
    }

    private void applySettings() {
        try {
            ChartSettings settings = new ChartSettings();
            // These flags turn off property dialogs, removal, adding indicators, the menu items,
            // menu contributions, popups and text and graphic selection.
            settings.canShowProperties = false;
            settings.canRemove = false;
            settings.addIndicatorEnabled = false;
            settings.enabled = false;
            settings.showChartTypeItem = false;
            settings.showIntervalItem = false;
            settings.showStyleItem = false;
            settings.showSettingsItem = false;
            settings.showPositionItem = false;
            settings.showContinuationItem = false;
            settings.showPackItem = false;
            settings.allowMenuContributions = false;
            settings.popupEnabled = false;
            settings.textSelectable = false;
            settings.graphicSelectable = false;
            settings.overrideTradingSettings = false;



            this.chartPanel.setSettings(settings);

            // set some settings
            this.chartPanel.resetState();
            // Reset and activation happen before the chart settings are read from the pane.
            this.chartPanel.activate();

            ChartSettings2 chartSettings = this.chartPanel.getChartPane().getChart();

            chartSettings.getChartModel().getViewSettings(chartSettings.getChartModel().getActiveDataView()).getProperty("Bars");


            // Forward scrolling is set to 0 on the fetched settings, which are then pushed back
            // into the pane.
            chartSettings.getSettings().getProperty("Scroll Forward").setValue(new Integer(0));

            this.chartPanel.getChartPane().setChartSettings(chartSettings);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "TAG - load settings in chart view");
        }
    }

    /**
     * Create and show the chart layers (price, events).
     */
    private void loadChartLayers() {

        try {
            AlgoRuntime runtime = this.chartSource.getRuntime();
            if (runtime == null) {
                return;
            }

            Chart chart = (Chart) runtime.chart();
            if (chart == null) {
                return;
            }

            AbstractChart series = chart.getSeries();
            if (series == null) {
                return;
            }

            // Create the default chart
            series.setChartSettings(this.chartPanel.getChartPane().getAnalysis());
            // The series takes its settings from the analysis area and is then attached as the
            // pane's data provider.
            this.chartPanel.getChartPane().attachProvider(series);

            // The crosshair sample is the chart bar whose trade count matches the entry's current
            // bar. It falls back to the runtime's last bar when there is no current record or no
            // match.
            PriceBar crosshairSample = this.findBarForRecord(chart, this.model.getPositions().getCurrentBar());
            if (crosshairSample == null) {
                crosshairSample = runtime.getLastBar();
            }

            // create the series

            this.priceSeries = new ShadedRangeLayer(crosshairSample);




            // create the event layer
            this.eventStore = new DelegatingLayer();

            // The presentation supplies three collections: markers feed the MarkerLayer, lines
            // feed the PositionsOverlay and arrows feed the OrdersOverlay. Both overlays share
            // eventStore.
            BarPresentation stack = (BarPresentation) runtime.presentation();
            // create the lines
            this.quoteLine = new MarkerLayer(stack.getMarkers());

            // create the orders
            this.orderMarkers = new PositionsOverlay(stack.getLines(), (AlgoTradingApi) runtime.tradingAPI(), this.eventStore);

            // create the positions
            this.positionMarkers = new OrdersOverlay(stack.getArrows(), (AlgoTradingApi) runtime.tradingAPI(), this.eventStore);

            // create the labels
            this.eventLabels =  new GridPopup(runtime);



            // add all
            ChartArea area = this.chartPanel.getChartPane().getAnalysis();
            // Layers are added in this order only after all six have been built. An exception
            // while building one leaves the earlier fields set but none added, and dispose still
            // calls removeLayer and release for those fields.
            area.addLayer(priceSeries);
            area.addLayer(quoteLine);
            area.addLayer(orderMarkers);
            area.addLayer(positionMarkers);
            area.addLayer(eventStore);
            area.addLayer(eventLabels);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "TAG - load chart in chart view");
        }
    }

    private void loadIndicators() {
        try {
            AlgoRuntime runtime = this.chartSource.getRuntime();
            if (runtime == null) {
                return;
            }
            IChart chart = runtime.chart();
            if (chart == null) {
                return;
            }

            // The group collects the entry's indicator data first and then the profit indicators'
            // data set, and this order is the order passed to setIndicators.
            ObjectList group = new ObjectList();

            IndicatorList list = this.model.getIndicators();
            // All of the entry's parameter indicators are applied to the chart in a single call
            // after the loop.
            IIndicator[] indicators = new IIndicator[list.size()];
            ParamsIndicator indicator;
            for (int i = 0; i < list.size(); i++) {
                indicator = list.get(i);
                indicators[i] = indicator;
                group.add(indicator.getIndicator());
            }

            chart.apply(indicators);

            group.addAll(this.indicatorFilter.getDataSet());

            // arrays
            AbstractIndicator[] dataSet = new AbstractIndicator[group.size()];
            // Each element is cast to AbstractIndicator, so every object in the profit data set
            // must be one, or the cast throws and no indicators are set.
            for (int i = 0; i < group.size(); i++) {
                dataSet[i] = (AbstractIndicator) group.get(i);
            }
            // The views
            this.chartPanel.getChartPane().setIndicators(dataSet);

            // Both lists are released only after the pane has received the array built from them.
            group.release();
            list.release();
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "TAG - load indicators in chart view");
        }
    }

    private void loadLabels() {
        try {
            AlgoRuntime runtime = this.chartSource.getRuntime();
            if (runtime == null) {
                return;
            }
            IChart chart = runtime.chart();
            if (chart == null) {
                return;
            }

            LabelList labels = this.model.getLabels();
            PriceBar bar;
            LabelInfo info;
            for (int i = 0; i < labels.size(); i++) {
                info = labels.get(i);

                // Each label's record index selects a stored bar, which is mapped to a chart bar
                // by trade count. When no bar matches, null is passed to show.
                bar = this.findBarForRecord(chart, this.model.getPositions().getBarRecord(info.getIndex()));
                runtime.presentation().show(info.getText(), info.getColor(), bar, info.getPrice());
            }

            // The list is released after every label has been shown.
            labels.release();
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "TAG - load labels in chart view");
        }
    }

    private PriceBar findBarForRecord(IChart chart, DailyBarRecord tick) {
        PriceBar bar = null;

        if (tick != null) {
            // COUNT is narrowed to int, so counts above Integer.MAX_VALUE wrap before the search.
            bar = this.findBarByCount(chart, (int) tick.getBarLong(BarField.COUNT));
        }


        return bar;
    }

    /**
     * Binary search that assumes trade counts rise with bar index. Example with counts 10, 20 and
     * 30: a search for 20 hits at mid 1. A search for 25 moves low to 2, then high to 1, and ends
     * with null.
     */
    private PriceBar findBarByCount(IChart chart, int count) {
        PriceBar bar = null;

        try {
            int low = 0;
            int high = chart.nrBars() - 1;
            while (low <= high) {
                int mid = (low + high) >> 1;
                PriceBar midVal = (PriceBar) chart.barAt(mid);
                if (midVal.getSource().tradeCount == count) {
                    bar = midVal;
                    break;
                } else if (midVal.getSource().tradeCount < count) {
                    low = mid + 1;
                } else {
                    high = mid - 1;
                }
            }
            if (bar == null) {

                if ((chart.nrBars() > 0) && (high < 0)) {
                    high = 0;
                }
            }
        } catch (Throwable t) {
            // Errors from the chart, such as a bar without a source, are reported and the method
            // returns null.
            ErrorReporter.report(t, this.getClass(), "TAG - history view - find bar");
        }
        return bar;
    }


}
