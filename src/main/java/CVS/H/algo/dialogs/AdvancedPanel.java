/*
 * Shows a running trading algo on an embedded chart. The constructor takes a chart frame from the
 * workspace settings store and starts a PopulateChartTask. That task's worker thread polls the
 * algo until initialisation ends, then applies chart settings with the options switched off,
 * attaches the algo's series and overlay layers, and sets the chart's indicators. The layer fields
 * are filled by loadChart and emptied by dispose; both are synchronized on the panel, so layer
 * creation and teardown cannot interleave. dispose nulls the algo field, and every loader returns
 * early once it sees null.
 */
package CVS.H.algo.dialogs;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.ChartArea;
import CVS.chart.ChartFrame;
import CVS.chart.ChartSettings;
import CVS.chart.ChartSettings2;
import CVS.algo.AlgoLabelsBox;
import CVS.algo.AlgoRuntime;
import CVS.algo.AlgoSetup;
import CVS.algo.BarPresentation;
import CVS.algo.Chart;
import CVS.algo.ParamsIndicator;
import CVS.algo.RuntimeState;
import CVS.algo.TradingId;
import algo.profit.ProfitIndicators;
import CVS.H.chart.overlay.DelegatingLayer;
import CVS.H.chart.overlay.GridPopup;
import CVS.H.chart.overlay.MarkerLayer;
import CVS.H.chart.overlay.OrdersOverlay;
import CVS.H.chart.overlay.PositionsOverlay;
import CVS.H.chart.overlay.ProfitLogger;
import CVS.H.chart.overlay.ShadedRangeLayer;
import CVS.H.chart.overlay.TableOverlay;
import CVS.H.order.bridge.AlgoTradingApi;
import CVS.util.ErrorReporter;
import CVS.workspace.SettingsStore;
import CVS.workspace.WorkspacesFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;

import qst.trading.bridge.IChart;
import qst.trading.bridge.IIndicator;

public class AdvancedPanel extends ComponentPanel {

  /**
   * Set in the constructor and nulled by dispose; loadChart and loadIndicators read the field
   * afresh, so a dispose during loading makes them stop at their null check.
   */
  private AlgoRuntime algo;

  private ChartFrame chartPanel;

  // parametrized layers
  private ShadedRangeLayer barsLayer;
  private TableOverlay ordersLayer;
  private GridPopup positionsLayer;

  private MarkerLayer equityLayer;
  private PositionsOverlay tradesLayer;
  private OrdersOverlay profitLayer;
  private DelegatingLayer markersLayer;
  private ProfitLogger alertsLayer;

  /**
   * Extra indicators built from the algo runtime; loadIndicators appends their data set after the
   * chart's own indicators, and dispose releases it.
   */
  private ProfitIndicators bindings;
  
  
  public AdvancedPanel(AlgoRuntime scan) {
    algo = scan;

    WorkspacesFrame fm = CVSApplication.getInstance().getWorkspacesFrame();
    // Without a settings store the constructor stops here: chartPanel and bindings stay null and
    // nothing is added to the panel.
    if (fm.getSettingsStore() == null)
      return;
    SettingsStore fs = fm.getSettingsStore();
    chartPanel = (ChartFrame) fs.getFrameSettings( fs.registerName( "Charts", false ) );
    chartPanel.close();

    setLayout(new BorderLayout());
    add(chartPanel, BorderLayout.CENTER);

    setPreferredSize(new Dimension(1000, 600));

    // Must exist before the task starts, because loadIndicators reads it on the worker thread.
    bindings = new ProfitIndicators(scan);

    // load chart data
    PopulateChartTask task = new PopulateChartTask(this, "TAG - populate chart view");
    // Started last, so every field the worker reads is already set.
    task.start();
  }

  @Override
  public synchronized void dispose() {
    if (canClose())
      return;

    // dispose all layers
    if (barsLayer != null) {
      // Each layer is removed from the analysis area it was added to in loadChart, then released
      // and cleared, so a second dispose skips it.
      ChartArea area = chartPanel.getChartPane().getAnalysis();
      area.removeLayer(barsLayer);
      barsLayer.release();
      barsLayer = null;
    }
    if (positionsLayer != null) {
      ChartArea area = chartPanel.getChartPane().getAnalysis();
      area.removeLayer(positionsLayer);
      positionsLayer.release();
      positionsLayer = null;
    }
    if (ordersLayer != null) {
      ChartArea area = chartPanel.getChartPane().getAnalysis();
      area.removeLayer(ordersLayer);
      ordersLayer.release();
      ordersLayer = null;
    }
    if (equityLayer != null) {
      ChartArea area = chartPanel.getChartPane().getAnalysis();
      area.removeLayer(equityLayer);
      equityLayer.release();
      equityLayer = null;
    }
    if (tradesLayer != null) {
      ChartArea area = chartPanel.getChartPane().getAnalysis();
      area.removeLayer(tradesLayer);
      tradesLayer.release();
      tradesLayer = null;
    }
    if (profitLayer != null) {
      ChartArea area = chartPanel.getChartPane().getAnalysis();
      area.removeLayer(profitLayer);
      profitLayer.release();
      profitLayer = null;
    }
    // Only released: loadChart never adds this layer to the chart area, so there is nothing to
    // remove.
    if (alertsLayer != null) {
      alertsLayer.release();
      alertsLayer = null;
    }
    if (markersLayer != null) {
      ChartArea area = chartPanel.getChartPane().getAnalysis();
      area.removeLayer(markersLayer);
      markersLayer.release();
      markersLayer = null;
    }

    if (bindings != null)
      bindings.release();

    if (chartPanel != null)
      chartPanel.dispose();

    algo = null;

    super.dispose();
  }

  final void loadWhenInitialised() {

    // Copied to a local so the wait loop keeps the same runtime even if dispose nulls the field
    // meanwhile.
    AlgoRuntime algo = this.algo;
    if (algo == null)
      return;

    // wait until algo gets initialized
    RuntimeState state = algo.getState();
    // Polls every millisecond on the worker thread; any Throwable from sleep, such as an
    // interrupt, ends the wait early.
    while (state == RuntimeState.INIT_SCHEDULED || state == RuntimeState.INITING) {
      try {
        Thread.sleep(1);
      } catch (Throwable e) {
        break; // give up on loading data
      }
      state = algo.getState();
    }

    // A state not listed here loads nothing, including INIT_SCHEDULED or INITING left by an
    // interrupted wait. Settings go first, then the series and layers, then the indicators.
    if (state == RuntimeState.INITED || state == RuntimeState.START_SCHEDULED || state == RuntimeState.STARTING || state == RuntimeState.STARTED) {
      // algo has been initialized or is running already
      applyChartSettings();
      loadChart();
      loadIndicators();
    }
  }

  private void applyChartSettings() {
    try {

      // Every option listed below is set to false: properties, removal, adding indicators, the
      // menu items, menu contributions, popups, selection and trading-settings override.
      ChartSettings settings = new ChartSettings();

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
  	  
      chartPanel.setSettings(settings);
      chartPanel.resetState();
      chartPanel.activate();

        // The pane's settings are read back, adjusted and written back with setChartSettings.
        ChartSettings2 newSettings = chartPanel.getChartPane().getChart();

        // look up bars profile
        newSettings.getChartModel().getViewSettings(newSettings.getChartModel().getActiveDataView()).getProperty("Bars");

        // disable auto scroll
        newSettings.getSettings().getProperty("Scroll Forward").setValue(new Integer(0));

        // apply settings
        chartPanel.getChartPane().setChartSettings(newSettings);
        // enable DataViews label
        chartPanel.onSelectionChanged("Enable DataViews Tooltip", true);

    } catch (Throwable e) {
      // Any failure is reported and swallowed, so loading still continues with loadChart.
      ErrorReporter.report( e, getClass(), "TAG - load settings in chart view" );
    }
  }

  private synchronized void loadChart() {

    try {

      AlgoRuntime algo = this.algo;
      if (algo == null)
        return;

      // The cast assumes the runtime's chart is a Chart; otherwise the ClassCastException is
      // reported by the catch below.
      Chart chart = (Chart) algo.chart();
      if (chart == null)
        return;

      // With no chart or series, no layers are created and their fields stay null, which dispose
      // tolerates.
      AbstractChart series = chart.getSeries();
      if (series == null)
        return;
      // The series is bound to the analysis area and attached as a data provider before any
      // overlay is added.
      series.setChartSettings(chartPanel.getChartPane().getAnalysis());
      chartPanel.getChartPane().attachProvider(series);

      barsLayer = new ShadedRangeLayer(algo.getLastBar());

      // Created before the positions and orders overlays, because both receive it in their
      // constructors.
      markersLayer = new DelegatingLayer();

      BarPresentation presentation = (BarPresentation) algo.presentation();
      AlgoLabelsBox labels = (AlgoLabelsBox) presentation.labelsBox();

      // TAG - create alerts layer
      alertsLayer = new ProfitLogger((TradingId) algo.id(), (AlgoSetup) algo.setup(), (AlgoTradingApi) algo.tradingAPI());
      // TAG - create positions layer
      tradesLayer = new PositionsOverlay(presentation.getLines(), (AlgoTradingApi) algo.tradingAPI(), markersLayer);
      // TAG - create orders layer
      profitLayer = new OrdersOverlay(presentation.getArrows(), (AlgoTradingApi) algo.tradingAPI(), markersLayer);
      // TAG - create markers layer
      equityLayer = new MarkerLayer(presentation.getMarkers());
      // TAG - create table layer
      ordersLayer = new TableOverlay(labels.getLabels());
      // TAG - create grids layer
      positionsLayer = new GridPopup(algo);

      {
        // Layers are added in this order; alertsLayer is not added.
        ChartArea area = chartPanel.getChartPane().getAnalysis();

        area.addLayer(barsLayer);
        area.addLayer(equityLayer);
        area.addLayer(tradesLayer);
        area.addLayer(profitLayer);
        area.addLayer(ordersLayer);
        area.addLayer(markersLayer);
        area.addLayer(positionsLayer);
      }

    } catch (Throwable e) {
      ErrorReporter.report( e, getClass(), "TAG - load chart in chart view" );
    }
  }

  private void loadIndicators() {
    try {
      AlgoRuntime algo = this.algo;
      if (algo == null)
        return;

      IChart chart = algo.chart();
      if (chart == null)
        return;

      // Chart indicators come first, then the bindings' data set. Example: two chart indicators
      // and three from bindings give an array of five in that order.
      ObjectList indicators = new ObjectList();
      IIndicator[] chartindicators = chart.indicators();

      if (chartindicators != null && chartindicators.length > 0)
        for (int i = 0; i < chartindicators.length; i++) {
          // Each chart indicator must be a ParamsIndicator; any other type throws, the catch
          // reports it, and setIndicators is not reached.
          ParamsIndicator indicator = (ParamsIndicator) chartindicators[i];
          AbstractIndicator ti = indicator.getIndicator();
          indicators.add(ti);
        }

      indicators.addAll(bindings.getDataSet());

      AbstractIndicator[] indarr = new AbstractIndicator[indicators.size()];
      for (int i = 0; i < indicators.size(); i++)
        indarr[i] = (AbstractIndicator) indicators.get(i);
      chartPanel.getChartPane().setIndicators(indarr);

      indicators.release();

    } catch (Throwable e) {
      ErrorReporter.report( e, getClass(), "TAG - load indicators in chart view" );
    }
  }

}
