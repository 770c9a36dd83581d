/*
 * A chart indicator whose parameters, formula and plotted components come from an Indicator model
 * that rebuild reads. Each rebuild drops the previous components and properties, builds a formula
 * computation layer through ContextFactory, and adds one output per component pane according to
 * its style. Bars reach the layer through onDataChanged, and component lookups read values back
 * from it. Extra charts at other bar bases, keyed by PeriodKey, live in layerComputations so
 * formulas can read other periods, and syncLayers keeps them matched to layerSet. When
 * trade-signal components are registered, onDataPoint turns buy/sell changes into events for
 * TrailingStopEventListener instances, and recalculate stops and restarts automated trading around
 * each data change.
 */
package CVS.indicator.builder;

import CVS.AppVersion;
import CVS.FeatureGate;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.properties.Property;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionSchedule;
import CVS.order.Side;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractChartController;
import CVS.chart.AbstractIndicator;
import CVS.chart.AbstractIndicator2;
import CVS.chart.ChartDescriptor;
import CVS.chart.GraphicsState;
import CVS.chart.ChartFactory;
import CVS.chart.ChartSurface;
import CVS.chart.ColorProvider;
import CVS.chart.ContinuationSettings;
import CVS.chart.DataSetProvider;
import CVS.chart.DataSource2;
import CVS.chart.DelegatingPriceSource;
import CVS.chart.ModeFlags;
import CVS.chart.NamedItem;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.SeriesOptions;
import CVS.chart.SpreadDescriptor;
import CVS.chart.SeriesDescriptor;
import CVS.chart.TextValueProvider;
import CVS.chart.ValueProvider;
import CVS.indicator.formula.BarBasis;
import CVS.indicator.formula.ContextFactory;
import CVS.indicator.formula.ExpressionDebug;
import CVS.indicator.formula.FunctionContext;
import CVS.indicator.formula.PeriodKey;
import CVS.indicator.formula.UserFunction;
import CVS.formula.validation.IndicatorOptions;
import CVS.indicator.builder2.Parameter;
import CVS.indicator.builder2.ParameterFactory;
import CVS.chart.candle.ColorChartDataviewFactory;
import CVS.chart.candle.IndicatorStyle;
import CVS.chart.candle.IndicatorStyle2;
import CVS.ui.rules.AutomatedTradingManager;
import CVS.ui.rules.ContractKey;
import CVS.ui.rules.TrailingStopEventListener;
import CVS.ui.rules.TrailingStopSource;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.G.expression.Expression2;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Purpose: Dynamic indicator defined through the builder UI
 */
public class CustomIndicator extends AbstractIndicator implements TrailingStopSource {
   /**
    * For each distinct name in the spread formula, in order of first appearance, its position in
    * alphabetical order; null when the chart has no spread formula. It is handed to the
    * computation layer as its index map.
    */
   private int[] sortOrder;

   /**
    * PeriodKeys the current formula model asks for; syncLayers reconciles layerComputations
    * against this list.
    */
   private ObjectList layerSet;

   /**
    * PeriodKey to AbstractChart for each extra period chart created so far; the same table is
    * passed to ContextFactory.build.
    */
   private NullSafeHashtable layerComputations;

   /**
    * Replaced on every rebuild that gets past the unchanged-settings check; null until the first
    * build succeeds, and every user checks for that.
    */
   private FunctionContext computationLayer;

   /**
    * Parameter name to parameter id, filled in rebuild and read by onPropertyChanged to route a
    * property change to the right formula parameter.
    */
   private NullSafeHashtable sourceNames;

   /**
    * Delegates to the host chart's start-time series (set in recalculate); onDataPoint reads its
    * candidate bars from it.
    */
   private DelegatingPriceSource valueCache;

   /**
    * True while rebuild replaces components, so value lookups answer NaN instead of reading a
    * half-built layer.
    */
   private boolean building;

   /**
    * One ConditionalColorProvider per COLOR_CHART pane, created lazily; each is added as a colour
    * rule on the host chart's graphics state.
    */
   ObjectList colorSignals;

   /**
    * Names of COLOR_CHART value components, which updateRange leaves out of the axis range.
    */
   private HashSet hiddenPlots;

   /**
    * Trade-signal series; a non-empty list is what makes isEnabled true.
    */
   private ObjectList signalFilters;

   /**
    * Side reported at the previous data point, so onDataPoint fires only when it changes; null
    * means no signal.
    */
   private Side lastSignal;

   /**
    * Contract resolved from the chart name in recalculate; returned by getSeries and used by
    * createComputation to name period charts.
    */
   private Contract priceSettings;

   /**
    * Chart descriptor of the host chart, returned by getTrigger.
    */
   private NamedItem timeFrame;

   private ObjectList listeners = new ObjectList();

   /**
    * Registered with IndicatorBuilderManager in the constructor and removed again in dispose.
    */
   private ApiBase dataListener = new ApiBase(this);

   /**
    * All collections are created before rebuild because rebuild clears and fills them.
    */
   public CustomIndicator(Indicator model) {
      super();
      valueCache = new DelegatingPriceSource();
      sourceNames = new NullSafeHashtable();
      signalFilters = new ObjectList();
      layerSet = new ObjectList();
      layerComputations = new NullSafeHashtable();
      // Registration comes before the first rebuild, and dispose undoes it.
      IndicatorBuilderManager.getInstance().addListener(dataListener);
      rebuild(model);
   };

   @Override
   public void dispose() {
      // Makes a second dispose a no-op, so listeners and period charts are released once.
      if (isDisposed()) {
         return;
      }
      // Held listeners mean trading was started, even when a rebuild has emptied the filters since.
      if (listeners.size() > 0) {
         AutomatedTradingManager.getInstance().stop(this);
      }
      signalFilters.release();
      listeners.release();
      removeColorSignals();
      IndicatorBuilderManager.getInstance().removeListener(dataListener);
      if (colorSignals != null) {
         colorSignals.release();
      }
      if (hiddenPlots != null) {
         hiddenPlots.clear();
      }
      sourceNames.clear();
      // Each period chart is removed through removeComputation so it receives markDone before the
      // list is released.
      for (PeriodKey key : (Iterable<PeriodKey>) layerSet) {
         removeComputation(key);
      }
      layerSet.release();
      layerComputations.clear();
      super.dispose();
   };

   /**
    * The inputs have changed so we can stop watching the old
    * inputs and start listening to the new ones.
    */
   @Override
   protected void recalculate() {
      // Contract, trigger and last signal are cleared first, so an early return below leaves no
      // stale contract for trading.
      priceSettings = null;
      timeFrame = null;
      lastSignal = null;

      // Trading is stopped here and restarted only at the end, once the new contract and trigger
      // are known.
      if (signalFilters.size() > 0) {
         AutomatedTradingManager.getInstance().stop(this);
      }

      AbstractChart chart = getDataSet();
      if (chart == null) {
         return;
      }
      sortOrder = null;
      SeriesDescriptor source = chart.getSymbolInfo();
      SpreadDescriptor spread = source.getSpreadDescriptor();
      // Builds sortOrder from the spread formula: for names B, A, B, C the distinct list is [B, A,
      // C], the sorted copy is [A, B, C], and sortOrder becomes [1, 0, 2].
      if (spread != null) {
         Expression2 expr = spread.getFormula();
         if (expr != null) {
            Vector names = expr.copyNames();
            Vector fields = new Vector();
            for (int i = 0; i < names.size(); i++) {
               String key = (String) names.elementAt(i);
               // copyNames can repeat a name; only its first appearance is kept.
               if (fields.indexOf(key) < 0) {
                  fields.addElement(key);
               }
            }
            Vector sorted = new Vector(fields);
            Sorter.sort(sorted);
            sortOrder = new int[fields.size()];
            for (int i = 0; i < sortOrder.length; i++) {
               String key = (String) fields.elementAt(i);
               int idx = sorted.indexOf(key);
               sortOrder[i] = idx;
            }
         }
      }
      // The new map is pushed to an existing layer; rebuild also passes it when a new layer is
      // created.
      if (computationLayer != null) {
         computationLayer.setIndexMap(sortOrder);
      }
      // The value cache follows the chart's start-time series, which onDataPoint and
      // findNearestBar read.
      valueCache.setDelegate(chart.getStartTime());
      // Rules are removed before being added, so the same providers are not registered twice on
      // the chart.
      removeColorSignals();
      addColorSignals();
      chart.addDataViewListener(new ChartPartsUpdater(this));
      SeriesDescriptor series = chart.getSymbolInfo();
      if (series == null) {
         return;
      }

      ChartDescriptor key = series.getChartDescriptor();
      if (key == null) {
         return;
      }

      String symbol = key.getName();
      ContractFactory factory = ContractFactory.getInstance();
      // A contract found by symbol name is then completed with defaults by the factory.
      priceSettings = factory.findContract(symbol);
      priceSettings = factory.resolveWithDefaults(priceSettings);
      timeFrame = key;
      // Trading restarts only when trade-signal series exist, matching the stop at the top.
      if (signalFilters.size() > 0) {
         AutomatedTradingManager.getInstance().start(this);
      }
   };

   /**
    * Looks the id up first as a function usage, then as chart info, in the computation layer;
    * answers NaN while building, with no layer, for an unknown id, or when anything throws (which
    * is reported).
    */
   @Override
   protected double computeComponentValue(String id, Object node) {
      if (building) {
         return Double.NaN;
      }
      try {
         if (computationLayer == null) {
            return Double.NaN;
         }
         ValueProvider series = computationLayer.getFunctionUsage(id);
         if (series != null) {
            return series.valueOf(node);
         }
         ValueProvider local = computationLayer.getChartInfo(id);
         if (local == null) {
            return Double.NaN;
         }
         return local.valueOf(node);
      }
      catch (Throwable t) {
         ErrorReporter.report(t, getClass());
         return Double.NaN;
      }
   };

   /**
    * Answers NaN while building and when the component's formula needs a finer period than the
    * chart shows; otherwise the base class computes the value, and exceptions are reported and
    * turned into NaN.
    */
   @Override
   protected double computeValue(int idx, Object node, boolean name) {
      try {
         if (building) {
            return Double.NaN;
         }
         if (isPeriodUnavailable(idx)) {
            return Double.NaN;
         }
         return super.computeValue(idx, node, name);
      }
      catch (Exception ex) {
         ErrorReporter.report(ex, getClass(), "get value from indicator");
         return Double.NaN;
      }
   };

   /**
    * Runs only when the model's settings report a change; the constructor calls it and
    * IndicatorBuilderManager can presumably call it again through the package-level access.
    */
   void rebuild(Indicator core) {
      IndicatorOptions model = core.getSettings();
      if (model == null || ! model.isChanged()) {
         return;
      }
      building = true;
      // Snapshots current property values by name so values the user set survive the rebuild.
      NullSafeHashtable values = new NullSafeHashtable();
      for (Property settings : (Iterable<Property>) getProperties().getModel()) {
         values.put(settings.getName(), settings.getValue());
      }
      // Colour rules are detached from the chart before the provider list is emptied; otherwise
      // they could no longer be found to remove.
      removeColorSignals();
      if (colorSignals != null) {
         colorSignals.clear();
      }
      if (hiddenPlots != null) {
         hiddenPlots.clear();
      }
      // Cached values, components, properties, parameter mapping and signal filters are all
      // dropped before the new model is applied.
      reset();
      resetValues();
      clearComponents();
      clearProperties();
      sourceNames.clear();
      signalFilters.clear();
      setOverlay(core.isActive());
      setType(core.getName());
      setDescription(core.getLabel());
      // reattach the custom parameters
      for (Parameter best : (Iterable<Parameter>) core.getFunctions()) {
         Property settings = ParameterFactory.toWidget(best);
         Object captured = values.get(settings.getName());
         // A saved value is copied onto the new property of the same name; if it does not fit, the
         // property keeps its default.
         if (captured != null) {
            try {
               settings.setValue(captured);
            }
            catch (Throwable ignore) {
               /* value will not match */
            }
         }
         addPropertyListener(settings);
         addNamePart(settings.getName());
         // Maps the property name to the parameter id that onPropertyChanged later hands to the
         // layer.
         sourceNames.put(best.getName(), best.getId());
      }
      // build the computation layer and report slow steps
      try {
         if (ExpressionDebug.isDebugEnabled()) {
            ExpressionDebug.logIndicatorBuild(this);
         }
         long start = System.currentTimeMillis();
         // The layer shares layerComputations, so period charts created by syncLayers below are
         // visible to it.
         computationLayer = ContextFactory.build(valueCache, getProperties(), core.getFunctions(), model, core.getFormulaText(), layerComputations);
         computationLayer.setIndexMap(sortOrder);
         layerSet.clear();
         // layerSet becomes the model's inputs, and syncLayers then creates the charts that are
         // missing and removes the stale ones.
         layerSet.addAll(model.getInputs());
         long build = System.currentTimeMillis();
         // Steps slower than 50 ms are printed to standard error with the indicator type name.
         if (build - start > 50) {
            System.err.println("CVSCustomIndicator(" + getTypeName() + ") -> build computations layer -> delay = " + (build - start));
         }
         syncLayers();
         long update = System.currentTimeMillis();
         if (update - build > 50) {
            System.err.println("CVSCustomIndicator(" + getTypeName() + ") -> update sub-charts -> delay = " + (update - build));
         }
      }
      catch (Throwable t) {
         // A failed build is reported, and components are still added so the indicator keeps its
         // outputs.
         ErrorReporter.report(t, getClass());
      }
      // deploy expressions to the output
      for (FieldLabels pane : (Iterable<FieldLabels>) core.getComponents()) {
         IndicatorStyle style = pane.getRenderer();
         // A candle pane uses one adapter over its four labels and registers it under each label,
         // all sharing one data view.
         if (style.getIndicator() == IndicatorStyle2.CANDLE) {
            BuilderSeriesAdapter series = new BuilderSeriesAdapter(this, pane.getLabel(ComponentField.OPEN), pane.getLabel(ComponentField.HIGH), pane.getLabel(ComponentField.LOW), pane.getLabel(ComponentField.CLOSE));
            PlotItem dataview = ColorChartDataviewFactory.create(style, series, computationLayer);
            addComponentWithSource(pane.getLabel(ComponentField.OPEN), series, dataview, false);
            addComponentWithSource(pane.getLabel(ComponentField.CLOSE), series, dataview, false);
            addComponentWithSource(pane.getLabel(ComponentField.HIGH), series, dataview, false);
            addComponentWithSource(pane.getLabel(ComponentField.LOW), series, dataview, false);
         }
         else if (style.getIndicator() == IndicatorStyle2.COLOR_CHART) {
            // The source is created with the current component count, which is the index the
            // component added next receives.
            DataSetProvider series = super.createSource(getComponentCount());
            PlotItem dataview = ColorChartDataviewFactory.create(style, series, computationLayer);
            if (hiddenPlots == null) {
               hiddenPlots = new HashSet();
            }
            // The value line is kept out of the range, and a colour provider tied to the component
            // colours the host chart.
            hiddenPlots.add(pane.getLabel(ComponentField.VALUE));
            addComponentWithSource(pane.getLabel(ComponentField.VALUE), series, dataview, false);
            if (colorSignals == null) {
               colorSignals = new ObjectList();
            }
            SeriesOptions component = findComponent(pane.getLabel(ComponentField.VALUE));
            colorSignals.add(new ConditionalColorProvider(this, component, dataview.getGraphicsState()));
         }
         else if (style.getIndicator() == IndicatorStyle2.TRADE_SIGNAL) {
            BuySellSignalSeries series = new BuySellSignalSeries(this, pane.getLabel(ComponentField.BUY), pane.getLabel(ComponentField.SELL));
            PlotItem dataview = ColorChartDataviewFactory.create(style, series, computationLayer);
            // A signal pane is registered under its title, and it feeds trading only with an
            // active account and product type 4.
            addComponentWithSource(pane.getTitle(), series, dataview, false);
            if (FeatureGate.hasActiveAccount() && AppVersion.getProductType() == 4) {
               signalFilters.add(series);
            }
         }
         else {
            DataSetProvider series = super.createSource(getComponentCount());
            PlotItem dataview = ColorChartDataviewFactory.create(style, series, computationLayer);
            addComponentWithSource(pane.getLabel(ComponentField.VALUE), series, dataview, false);
         }
      }
      // Re-adds colour rules now that colorSignals holds the providers for the new panes.
      removeColorSignals();
      addColorSignals();
      // Passes every property, restored values included, to the computation layer through
      // onPropertyChanged.
      for (Property option : (Iterable<Property>) getProperties().getModel()) {
         onPropertyChanged(option);
      }
      // Cleared before the renderer refresh so refreshed values come from the new layer.
      building = false;
      ChartSurface renderer = getColorScheme();
      if (renderer != null) {
         renderer.onAttach();
         renderer.refresh();
      }
      computationLayer.setSource(dataSet);
      rebuild();
      onIndicatorAdded(this);
   };

   @Override
   protected void onPropertyChanged(Property parts) {
      // The property name is mapped to its parameter id, which is null for a property with no
      // parameter; clearing the cache makes the next reads recompute with the new value.
      super.onPropertyChanged(parts);
      if (computationLayer != null) {
         String key = (String) sourceNames.get(parts.getName());
         computationLayer.setParameter(key, parts);
         computationLayer.clearCache();
      }
      ChartSurface renderer = getColorScheme();
      if (renderer != null) {
         renderer.onAttach();
         renderer.refresh();
      }
   };

   @Override
   public void reset() {
      // Also drops the layer's cached results so values are recomputed.
      super.reset();
      if (computationLayer != null) {
         computationLayer.clearCache();
      }
   };

   @Override
   public void onDataChanged(Object node) {
      // With period charts, the change is mapped to a bar through findNearestBar and everything
      // from there is updated; when no bar is found, the cache is cleared and the indicator reset.
      // Without period charts, the node goes straight to the layer.
      if (computationLayer != null) {
         if (layerComputations.size() > 0) {
            PriceBar timeslice = (PriceBar) findNearestBar(node);
            if (timeslice != null) {
               computationLayer.addData(timeslice);
               updateAll(timeslice);
            }
            else {
               computationLayer.clearCache();
               reset();
            }
            resetValues();
         }
         else {
            computationLayer.addData(node);
         }
      }
      super.onDataChanged(node);
   };

   /**
    * Always false.
    */
   public boolean isEmptyResult() {
      return false;
   };

   /**
    * Adds each colour provider to the host chart's graphics state; it returns silently when the
    * list, chart, data view or graphics state is missing.
    */
   private void addColorSignals() {
      if (colorSignals == null) {
         return;
      }
      AbstractChart chart = getDataSet();
      if (chart == null) {
         return;
      }
      PlotItem dataview = chart.getDataView();
      if (dataview == null) {
         return;
      }
      GraphicsState forward = dataview.getGraphicsState();
      if (forward == null) {
         return;
      }
      for (ColorProvider earlier : (Iterable<ColorProvider>) colorSignals) {
         forward.addColorRule(earlier);
      }
   };

   /**
    * Mirror of addColorSignals, removing the same providers under the same guards.
    */
   private void removeColorSignals() {
      if (colorSignals == null) {
         return;
      }
      AbstractChart chart = getDataSet();
      if (chart == null) {
         return;
      }
      PlotItem dataview = chart.getDataView();
      if (dataview == null) {
         return;
      }
      GraphicsState forward = dataview.getGraphicsState();
      if (forward == null) {
         return;
      }
      for (ColorProvider earlier : (Iterable<ColorProvider>) colorSignals) {
         forward.removeColorRule(earlier);
      }
   };

   /**
    * Computes the axis range from visible, non-hidden components over the plotted nodes, plus the
    * bar just before the first and just after the last, so lines entering the view edges fit.
    * Renderer extremes also widen it. With no series or no nodes, min stays +infinity and max
    * stays -infinity.
    */
   @Override
   public void updateRange() {
      double min = Double.POSITIVE_INFINITY;
      double max = Double.NEGATIVE_INFINITY;
      try {
         SeriesAccessor series = getPriceSeries();
         if (series == null) {
            minValue = min;
            maxValue = max;
            return;
         }
         ObjectListView nodes = series.getPlotModel();
         if (nodes.size() == 0) {
            minValue = min;
            maxValue = max;
            return;
         }
         Object first = nodes.first();
         Object last = nodes.last();
         // Offsets -1 and +1 give the neighbours outside the visible nodes; either can be null at
         // the ends of the data.
         Object previous = series.getRawValue(first, - 1);
         Object next = series.getRawValue(last, 1);
         max = Double.NEGATIVE_INFINITY;
         min = Double.POSITIVE_INFINITY;
         for (int i = 0; i < components.size(); i++) {
            SeriesOptions component = (SeriesOptions) components.elementAt(i);
            if (! component.showLine) {
               continue;
            }
            if (hiddenPlots != null && hiddenPlots.contains(component.name)) {
               continue;
            }
            double val = getMinValueOver(i, nodes);
            if (val < min) {
               min = val;
            }
            val = getMaxValueOver(i, nodes);
            if (val > max) {
               max = val;
            }
            if (previous != null) {
               val = getValue(i, previous);
               if (! Double.isNaN(val)) {
                  if (min > val) {
                     min = val;
                  }
                  if (max < val) {
                     max = val;
                  }
               }
            }
            if (next != null) {
               val = getValue(i, next);
               if (! Double.isNaN(val)) {
                  if (min > val) {
                     min = val;
                  }
                  if (max < val) {
                     max = val;
                  }
               }
            }
            PlotItem second = getComponentRendererAt(i);
            if (second == null) {
               continue;
            }
            double extremum = second.getMaximum();
            if (max < extremum) {
               max = extremum;
            }
            extremum = second.getMinimum();
            if (min > extremum) {
               min = extremum;
            }
         }
      }
      catch (Throwable t) {
         /* keep the bounds gathered so far */
      }
      minValue = min;
      maxValue = max;
   };

   @Override
   public synchronized void setDataSet(AbstractChart delegate) {
      // Setting the same chart again does nothing, so period charts are not rebuilt needlessly.
      if (dataSet == delegate) {
         return;
      }
      super.setDataSet(delegate);
      computationLayer.setSource(delegate);
      // Period charts built for the old chart are finished and dropped, and syncLayers recreates
      // one per entry in layerSet on the new chart.
      for (AbstractChart chart : (Collection<AbstractChart>) layerComputations.values()) {
         chart.markDone();
      }
      layerComputations.clear();
      syncLayers();
   };

   /**
    * Reconciles period charts with layerSet in three passes: remove charts no longer asked for,
    * create missing ones, then attach each to the layer under its key. Stale keys are collected
    * first so the table is not changed while its keys are being iterated. Without a data set
    * nothing happens.
    */
   private void syncLayers() {
      if (dataSet == null) {
         return;
      }
      ObjectList invalid = null;
      for (PeriodKey layer : (Set<PeriodKey>) layerComputations.keySet()) {
         if (layerSet.indexOf(layer) < 0) {
            if (invalid == null) {
               invalid = new ObjectList();
            }
            invalid.add(layer);
         }
      }
      if (invalid != null) {
         for (PeriodKey layer : (Iterable<PeriodKey>) invalid) {
            removeComputation(layer);
         }
      }
      ObjectList valid = null;
      for (PeriodKey layer : (Iterable<PeriodKey>) layerSet) {
         if (! layerComputations.containsKey(layer)) {
            if (valid == null) {
               valid = new ObjectList();
            }
            valid.add(layer);
         }
      }
      if (valid != null) {
         for (PeriodKey layer : (Iterable<PeriodKey>) valid) {
            createComputation(layer);
         }
      }
      for (PeriodKey layer : (Iterable<PeriodKey>) layerSet) {
         AbstractChart chart = (AbstractChart) layerComputations.get(layer);
         computationLayer.attach(chart, layer);
      }
   };

   /**
    * Maps a bar basis to the period name used in chart descriptors, the same strings
    * isPeriodUnavailable and findNearestBar compare; null for a null or unlisted basis.
    */
   private static final String periodName(BarBasis method) {
      if (method == null) {
         return null;
      }
      switch(method) {
         case TICK: 
            return "tick";
         case VOLUME: 
            return "volume";
         case MINUTE: 
            return "intraday";
         case DAY: 
            return "day";
         case WEEK: 
            return "week";
         case MONTH: 
            return "month";
         case QUARTER: 
            return "quarterly";
         case YEAR: 
            return "yearly";
         case PRICE_CHANGE: 
            return "pchange";
         case PRICE_RANGE: 
            return "prange";
      }
      return null;
   };

   /**
    * True when any trade-signal series reports a buy at this node.
    */
   private boolean isBuySignal(Object node) {
      for (int i = 0; i < signalFilters.size(); i++) {
         TextValueProvider series = (TextValueProvider) signalFilters.get(i);
         if (series.isBuy(node)) {
            return true;
         }
      }
      return false;
   };

   /**
    * True when any trade-signal series reports a sell at this node.
    */
   private boolean isSellSignal(Object node) {
      for (int i = 0; i < signalFilters.size(); i++) {
         TextValueProvider series = (TextValueProvider) signalFilters.get(i);
         if (series.isSell(node)) {
            return true;
         }
      }
      return false;
   };

   @Override
   public void onDataPoint(PriceBar slice) {
      super.onDataPoint(slice);
      // Nothing is sent unless trade-signal series are registered.
      if (! isEnabled()) {
         return;
      }
      // Buy is checked first, so it wins when both sides are set at the same bar.
      Side signal = isBuySignal(slice) ? Side.BUY : isSellSignal(slice) ? Side.SELL : null;
      if (lastSignal == signal) {
         return;
      }
      lastSignal = signal;
      try {
         // index counts how many trailing candidates share the newest openInterest, minus one:
         // values 5, 7, 7, 7 give index 2.
         int index = 0;
         ObjectListView candidates = valueCache.getPointFor(slice);
         long node = 0;
         for (int i = candidates.size() - 1; i >= 0; i--) {
            PriceBar part = (PriceBar) candidates.get(i);
            if (part == null) {
               continue;
            }
            if (node != 0) {
               if (part.openInterest != node) {
                  break;
               }
               index++;
            }
            node = part.openInterest;
         }
         // The signal at the second-to-last candidate is sent as the previous state, with zero key
         // and index.
         Object prevSlice = candidates.get(candidates.size() - 2);
         Side prevSignal = isBuySignal(prevSlice) ? Side.BUY : (isSellSignal(prevSlice) ? Side.SELL : null);
         ContractKey lastKey = new ContractKey(prevSignal, 0, 0);
         // The step value of this bar's time becomes the key of the new signal.
         long key = AbstractIndicator2.getStepValue(dataSet, slice.openInterest, slice.status);
         fireSignal(this, new ContractKey(signal, key, index), lastKey);
      }
      catch (Exception ex) {
         ErrorReporter.report(ex, getClass(), "sending trading signal from indicator");
      }
   };

   @Override
   public Contract getSeries() {
      return priceSettings;
   };

   @Override
   public void addListener(TrailingStopEventListener model) {
      listeners.add(model);
   };

   @Override
   public void removeListener(TrailingStopEventListener view) {
      // Removal matches by identity, not by equals.
      listeners.removeIdentity(view);
   };

   private void fireSignal(TrailingStopSource source, ContractKey current, ContractKey key) {
      // Listeners are called in registration order on the caller's thread.
      for (int i = 0; i < listeners.size(); i++) {
         TrailingStopEventListener proxy = (TrailingStopEventListener) listeners.get(i);
         proxy.onStopChanged(source, current, key);
      }
   };

   @Override
   public NamedItem getTrigger() {
      return timeFrame;
   };

   /**
    * True exactly when trade-signal series are registered.
    */
   @Override
   public boolean isEnabled() {
      return signalFilters.size() > 0;
   };

   // true when the component's formula reads a finer period than the chart shows
   private boolean isPeriodUnavailable(int idx) {
      // Returns false whenever the chart, its descriptor, the component's usage group or its
      // locals are missing.
      if (dataSet == null) {
         return false;
      }
      SeriesDescriptor controller = dataSet.getSymbolInfo();
      if (controller == null) {
         return false;
      }
      if (controller.getInstrument() == null) {
         return false;
      }
      String period = controller.getInstrument().getName();
      SeriesOptions best = getComponentAt(idx);
      UserFunction capture = computationLayer.getUsageGroup(best.name);
      if (capture == null) {
         return false;
      }
      ObjectListView locals = capture.getLocals();
      if (locals == null || locals.size() <= 0) {
         return false;
      }
      // For an intraday chart, a MINUTE key counts as finer only when its offset is below the
      // chart's range: range 15 and offset 5 gives true. For day, week, month and quarterly
      // charts, any listed finer basis gives true; every other chart period gives false.
      if (period.equals("intraday")) {
         for (PeriodKey local : (Iterable<PeriodKey>) locals) {
            if (local.getBasis().equals(BarBasis.MINUTE) && controller.getInstrument().getRange() > local.getOffset()) {
               return true;
            }
         }
      }
      else if (period.equals("day")) {
         for (PeriodKey local : (Iterable<PeriodKey>) locals) {
            if (local.getBasis().equals(BarBasis.MINUTE)) {
               return true;
            }
         }
      }
      else if (period.equals("week")) {
         for (PeriodKey local : (Iterable<PeriodKey>) locals) {
            BarBasis method = local.getBasis();
            if (method.equals(BarBasis.DAY) || method.equals(BarBasis.MINUTE)) {
               return true;
            }
         }
      }
      else if (period.equals("month")) {
         for (PeriodKey local : (Iterable<PeriodKey>) locals) {
            BarBasis method = local.getBasis();
            if (method.equals(BarBasis.WEEK) || method.equals(BarBasis.DAY) || method.equals(BarBasis.MINUTE)) {
               return true;
            }
         }
      }
      else if (period.equals("quarterly")) {
         for (PeriodKey local : (Iterable<PeriodKey>) locals) {
            BarBasis method = local.getBasis();
            if (method.equals(BarBasis.MONTH) || method.equals(BarBasis.WEEK) || method.equals(BarBasis.DAY) || method.equals(BarBasis.MINUTE)) {
               return true;
            }
         }
      }
      return false;
   };

   /**
    * For each period chart, finds the bar at the node's step time and aligns its time to the
    * session schedule: day bars go to the previous session open, week to yearly bars to the next
    * one. It keeps the earliest aligned time, looks up the host bar there (falling back to the
    * first bar), and returns the bar before it from the start-time series. The node itself is
    * returned when no period chart has a bar.
    */
   private Object findNearestBar(Object node) {
      PriceBar capture = null;
      long key = 0;
      SessionSchedule schedule = null;
      // Only a chart controller supplies a holiday schedule; without it, times are compared
      // unaligned.
      if (dataSet != null && dataSet instanceof AbstractChartController) {
         schedule = ((AbstractChartController) dataSet).getDataSource().getHolidays();
      }
      long entry = AbstractIndicator2.getStepValue(dataSet, ((PriceBar) node).openInterest, ((PriceBar) node).status);
      for (AbstractChart layer : (Collection<AbstractChart>) layerComputations.values()) {
         PriceBar part = layer.getPointAtTime(entry, ((PriceBar) node).status);
         if (part == null) {
            continue;
         }
         long value = AbstractIndicator2.getStepValue(layer, part.openInterest, part.status);
         NamedItem period = layer.getSymbolInfo().getInstrument();
         if (period == null) {
            continue;
         }
         String tf = period.getName();
         if (tf.equals("day")) { // align daily bars to the previous session open
            if (schedule != null) {
               value = schedule.previousSessionTime(value, SessionEvent.OPEN);
            }
         }
         if (tf.equals("week") || tf.equals("month") || tf.equals("quarterly") || tf.equals("yearly")) { // align longer periods to the next session open
            if (schedule != null) {
               value = schedule.nextSessionTime(value, SessionEvent.OPEN);
            }
         }
         // The first bar found is kept; after that, only a strictly earlier aligned time replaces
         // it.
         if (capture == null) {
            capture = part;
            key = value;
         }
         else if (value < key) {
            capture = part;
            key = value;
         }
      }
      if (capture == null) {
         return node;
      }
      PriceBar slice = dataSet.getPointAtTime(key, capture.status);
      if (slice == null) {
         slice = dataSet.getBars().first();
      }
      return dataSet.getStartTime().getRawValue(slice, - 1);
   };

   /**
    * Creates a chart for one period on the same contract and instrument as the host, with
    * continuation off and start-only mode, then resets cached values. It relies on priceSettings
    * set by recalculate and returns null without a data set.
    */
   private AbstractChart createComputation(PeriodKey layer) {
      AbstractChart source = dataSet;
      if (source == null) {
         return null;
      }
      String offset = periodName(layer.getBasis());
      int period = layer.getOffset();
      ChartDescriptor forward = new ChartDescriptor(priceSettings.getName(), offset, period, ChartFactory.buildPeriod(offset, period), new ContinuationSettings(false, 0, false, false));
      AbstractChart next = source.createRenderer().createChart(forward, new DataSource2(), ModeFlags.startOnly(), source.getInstrument());
      // Resets cached values so nothing computed without this period chart remains.
      reset();
      layerComputations.put(layer, next);
      return next;
   };

   private void removeComputation(PeriodKey layer) {
      // A key with no chart is ignored; otherwise the chart leaves the table and then receives
      // markDone.
      AbstractChart comp = (AbstractChart) layerComputations.get(layer);
      if (comp != null) {
         layerComputations.remove(layer);
         comp.markDone();
      }
   };

}
