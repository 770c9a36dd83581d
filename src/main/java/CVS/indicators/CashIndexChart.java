/*
 * Plots one price of a second "cached" chart that is built from the base contracts of the data
 * set's instrument. Each bar is matched on its time and bar index. setDataSet drops the old cached
 * chart, raises the updating flag and starts a CashIndexUpdateThread, which runs rebuildIndexChart
 * and then clears the flag. computeComponentValue waits for the flag to clear, looks up the cached
 * bar that matches the point, and reads the price named by the "Price" property. recalculate must
 * have run before that, because it creates the price patterns and the time and bar-index sources
 * used for the lookup. CashIndexUpdateListener, attached to the cached chart, re-resolves the
 * indicator's matching points when the cached chart's bars change.
 */
package CVS.indicators;

import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.BarIndexValue;
import CVS.candle.pattern.TimestampValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.DataSource2;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactoryHook;
import CVS.chart.IndicatorGroup;
import CVS.chart.ModeFlags;
import CVS.chart.PriceBar;
import CVS.chart.SeriesDescriptor;
import CVS.chart.SeriesType;
import CVS.chart.SpreadDescriptor;
import CVS.chart.Leg;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.G.expression.Expression2;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

/**
 * "Cash/Index" indicator.
 *
 */
public class CashIndexChart extends AbstractIndicator {

           /**
            * The seven price patterns stay null until recalculate runs with a data set, and
            * computeComponentValue dereferences the one that "Price" selects.
            */
           private ClosePrice closePrice;     // Close bar candle pattern for "Price". 

           private LowPrice lowPrice;         // Low bar candle pattern for "Price". 

           private HighPrice highPrice;       // High bar candle pattern for "Price". 

           private BarFirstValue openPrice;   // Open bar candle pattern for "Price". 

           private MedianPrice hlMidPrice;    // HL MidPoint bar candle pattern for "Price". 

           private TypicalPrice hlcMidPrice;  // HLC MidPoint bar candle pattern for "Price". 

           private OhlcAverage hlcoMidPrice;  // HLCO MidPoint bar candle pattern for "Price". 

           /**
            * timeSource and barIndexSource are package-private because CashIndexUpdateListener
            * also uses them, so both classes build the same (time, bar index) key.
            */
           TimestampValue timeSource;           // Series value provider for time component 
                                              // associated with cache index chart. 

           BarIndexValue barIndexSource;      // Series value provider for bar index component 
                                              // associated with cache index chart. 

           boolean updating;                  // Used by updating thread. 

           /**
            * Written by rebuildIndexChart on the worker thread. It stays null when there is no
            * data set, when the series type is PF or another unhandled type, or when a contract
            * fails the instrument check; every component value is then NaN.
            */
           private AbstractChart cacheView;   // "Cached view" of the cash index chart 

           /**
            * One listener instance lives as long as the indicator, so setDataSet can remove
            * exactly this object from the old cached chart before a new one is built.
            */
           private CashIndexUpdateListener updateListener 
                                        = new CashIndexUpdateListener(this);

   /**
    * Registers a single "CHY" line component and a "Price" choice that defaults to "Close";
    * addNamePart puts the chosen price into the indicator's name.
    */
   public CashIndexChart() {
      setShowAll(true);
      setCategory(IndicatorGroup.OTHERS);
      setType("CHY");
      setDescription("Cash/Index");
      addComponent("CHY", "Lines");

      PropertyFactory factory = PropertyFactory.getInstance();
      // These seven strings must match the ones tested in computeComponentValue; any other value
      // leaves the result at NaN.
      Vector vector = new Vector(7);
      vector.addElement("Close");
      vector.addElement("Open");
      vector.addElement("High");
      vector.addElement("Low");
      vector.addElement("HL MidPoint");
      vector.addElement("HLC MidPoint");
      vector.addElement("HLCO MidPoint");
      addProperty(factory.stringProperty("Price", "Close", vector.elements()));
      addNamePart("Price");

      setComponentProperty("CHY", "Line Color", new Color(204, 0, 0));
      setComponentProperty("CHY", "Line Width", Integer.valueOf(1));
      setComponentProperty("CHY", "Line Style", "Continuous");

   }

   /**
    * Replaces all pattern and source objects on each recalculation; with no data set it returns
    * early and keeps the previous ones.
    */
   @Override
   protected void recalculate() {
      if (getDataSet() == null) return;

      highPrice = new HighPrice();
      lowPrice = new LowPrice();
      closePrice = new ClosePrice();
      openPrice = new BarFirstValue();
      hlMidPrice = new MedianPrice();
      hlcMidPrice = new TypicalPrice();
      hlcoMidPrice = new OhlcAverage();
      timeSource = new TimestampValue();
      barIndexSource = new BarIndexValue();
   }

   @Override
   protected double computeComponentValue(String name, Object point) {

      // Wait until the background rebuild of the cache chart has finished.
      while (updating) {
	 try {
	    Thread.sleep(10);
	 } catch (Throwable e) {
	    // If the sleep throws (for example on interrupt), waiting stops and the method goes on
	    // with whatever cacheView holds at that moment.
	    break;
         }
      }
      // NaN is the result for every "no data" case: no cached chart, no matching bar, or an
      // unknown price name.
      double value = Double.NaN;
      if (cacheView == null)
	 return value;

      // The point's own time and bar index form the key, so a point at time T with bar index 3 is
      // matched to the cached bar at T with index 3.
      long time = (long) timeSource.value(point);
      int barIndex = (int) barIndexSource.value(point);

      PriceBar bar = cacheView.getPointAtTime(time, barIndex);
      if (bar == null) {
	 return value;
      }

      // The property is read on every call, so a changed "Price" takes effect on the next value
      // request without rebuilding the cached chart.
      String priceName = (String) getProperty("Price").getValue();

      if (priceName.equals("High")) {
	 value = highPrice.value(bar);
      } else if (priceName.equals("Low")) {
	 value = lowPrice.value(bar);
      } else if (priceName.equals("Close")) {
	 value = closePrice.value(bar);
      } else if (priceName.equals("Open")) {
	 value = openPrice.value(bar);
      } else if (priceName.equals("HL MidPoint")) {
	 value = hlMidPrice.value(bar);
      } else if (priceName.equals("HLC MidPoint")) {
	 value = hlcMidPrice.value(bar);
      } else if (priceName.equals("HLCO MidPoint")) {
	 value = hlcoMidPrice.value(bar);
      }
      return value;    
   }

   // Builds the chart of the base contracts; only if the translated
   // contracts resolve to the same instruments as the source ones.
   final void rebuildIndexChart()  {
      // Runs on CashIndexUpdateThread. result stays null unless one of the REGULAR or SPREAD
      // branches builds a chart.
      AbstractChart chart = getDataSet();
      AbstractChart result = null;
      if (chart != null) {
	 ContractFactory factory = ContractFactory.getInstance();
	 SeriesDescriptor descriptor = chart.getSymbolInfo();
	 ChartFactoryHook hook = chart.createRenderer();
	 // REGULAR series: the chart name is replaced by its base contract, and a chart is built only
	 // when the original and translated names look up to contracts with the same instrument.
	 if (descriptor.getType() == SeriesType.REGULAR) {
	    ChartDescriptor request 
               = translateRequest(descriptor.getChartDescriptor());
	    Contract contract = 
               factory.findContract(descriptor.getChartDescriptor().getName());
	    Contract translated = 
               factory.findContract(request.getName());
	    if (contract.getInstrument().equals(translated.getInstrument())) {
	       // The new chart gets the translated descriptor, a fresh DataSource2 and
	       // ModeFlags.none(), but keeps the source chart's instrument argument.
	       result = hook.createChart(
                            request, new DataSource2(),
					 ModeFlags.none(), 
					 chart.getInstrument());
	    } else {
	       result = null;
            }
	 } else if (descriptor.getType() == SeriesType.SPREAD) {
	    // SPREAD series: translateSpreadRequest gives null as soon as one leg or formula variable
	    // fails the instrument check, and then no chart is built.
	    SpreadDescriptor spreadRequest 
               = translateSpreadRequest(descriptor.getSpreadDescriptor());
	    if (spreadRequest != null) {
	       result = hook.createChart(spreadRequest, new DataSource2(),
					 ModeFlags.none(), 
					 chart.getInstrument());
	    } else {
	       result = null;
            }
	 } else if (descriptor.getType() == SeriesType.PF) {
				 // Do nothing.
	    result = null;
         }
      }
      // The listener is attached only after the chart is published in cacheView, so its events
      // reach an indicator that can already read the cached bars.
      cacheView = result;
      if (cacheView != null) {
	 cacheView.addModule(updateListener);
      }
   }
				 
   /**
    * The order matters. The old cached chart is detached and marked done before the data set
    * changes, so its events no longer touch the new data. updating is set before the thread
    * starts, so computeComponentValue blocks until the rebuild finishes and the thread clears the
    * flag.
    */
   @Override
   public void setDataSet(AbstractChart _dataSet) {
      if (cacheView != null) {
	 cacheView.removeModule(updateListener);
	 cacheView.markDone();
	 cacheView = null;
      }
      super.setDataSet(_dataSet);
      updating = true;
      new CashIndexUpdateThread(this, 
				"CHY update cache index chart").start();
   }
				 
   /**
    * Handles both spread forms. A formula spread renames each variable to its base contract's
    * string form. A leg spread is rebuilt leg by leg with base names and the original leg prices.
    * Result type, range and limit are carried over unchanged.
    */
   private SpreadDescriptor translateSpreadRequest(SpreadDescriptor spread) {
      Expression2 formula = spread.getFormula();
      ContractFactory factory = ContractFactory.getInstance();
      Contract contract;
      if (formula != null) {
	 // The formula is re-parsed from its canonical form, so renameVariable edits a separate
	 // expression and not the formula held by the source spread.
	 Expression2 formulaCopy = new Expression2(formula.getCanonicalForm());
	 Vector names = formulaCopy.copyNames();
	 Contract translated;
	 Contract lookedUp;
	 String name, canonicalForm;
	 for (int i = 0; i < names.size();  ++i) {
	    name = (String) names.elementAt(i);
	    contract = factory.findContract(name);
	    translated = 
               factory.toBaseContract(contract);
	    canonicalForm = translated.toString();
	    lookedUp = 
               factory.findContract(canonicalForm);
	    // A single variable whose base contract maps to another instrument abandons the whole
	    // spread by returning null.
	    if (!(contract.getInstrument().equals(lookedUp.getInstrument()))) {
	       return null;
            }
	    formulaCopy.renameVariable(name, canonicalForm);
         }

	 return new SpreadDescriptor(
                     formulaCopy.getCanonicalForm(), spread.getResType(), 
				     spread.getResRange(), spread.getLimit());
      }
      // Leg-based spread: taken only when getFormula returns null.
      SpreadDescriptor result = new SpreadDescriptor(
                     spread.getResType(), spread.getResRange(), spread.getLimit());
      int legCount = spread.getLegCount();
      for (int i = 0; i < legCount;  ++i) {
	 Leg leg = spread.getLeg(i);
	 contract = factory.findContract(leg.getSymbolName());
	 Contract translated = 
            factory.toBaseContract(contract);
	 String canonicalForm = translated.toString();
	 Contract lookedUp = factory.findContract(canonicalForm);
	 if (!(contract.getInstrument().equals(lookedUp.getInstrument()))) {
	    return null;
         }
	 result.addLeg(canonicalForm, leg.getPrice());
      }
      return result;
   }

   /**
    * Only the chart name changes (to the base contract's string form); code, resolve(), limit,
    * continuation, intraday build and time filter are copied from the request.
    */
   private ChartDescriptor translateRequest(ChartDescriptor request) {
      ContractFactory factory = ContractFactory.getInstance();
      Contract contract = 
         factory.toBaseContract(factory.findContract(request.getName()));
      return new ChartDescriptor(contract.toString(), 
				    request.getCode(), 
				    request.resolve(), 
				    request.getLimit(),
				    request.getContinuation(), 
				    request.getIntradayBuild(), 
				    request.getTimeFilter());
   }
}
