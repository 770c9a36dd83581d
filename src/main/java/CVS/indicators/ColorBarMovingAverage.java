/*
 * Colors price bars by comparing two derived series, DS_1 and DS_2; each is either a bar price or
 * one of five moving averages of that price. FirstSeriesSource and SecondSeriesSource call
 * computeDs1Value and computeDs2Value, which pick the price named by "DS_n Price" and cache it per
 * point under "VS1" or "VS2". computeComponentValue feeds that source into the average chosen by
 * resolveAverage, using "DS_n Length". computeBarColor then compares the two component values.
 * recalculate must run first, since it creates every pattern and average these steps use.
 */
package CVS.indicators;

import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;
import CVS.chart.AbstractChart;
import CVS.chart.ColorBarStudy;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.EmaIndicator;
import CVS.indicators2.HalfPeriodAverage;
import CVS.indicators2.LinearWeightedAverage;
import CVS.indicators2.SimpleMovingAverage;
import CVS.indicators2.WildersAverage;
import CVS.indicators2.WindowIndicator;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

/**
 * "Color Bar Moving Average" indicator.
 */
public class ColorBarMovingAverage extends ColorBarStudy {

           /**
            * All price patterns and averages below are null until recalculate runs with a data
            * set.
            */
           private ClosePrice closePrice;     // Close bar candle pattern for "Price" DS_1 & DS_2. 

           private LowPrice lowPrice;         // Low bar candle pattern for "Price" DS_1 & DS_2. 

           private HighPrice highPrice;       // High bar candle pattern for "Price" DS_1 & DS_2. 

           private BarFirstValue openPrice;   // Open bar candle pattern for "Price" DS_1 & DS_2. 

           private MedianPrice hlMidPrice;    // HL MidPoint bar candle pattern for "Price" DS_1 
                                              // & DS_2. 

           private TypicalPrice hlcMidPrice;  // HLC MidPoint bar candle pattern for "Price" 
                                              // DS_1 & DS_2. 

           private OhlcAverage hlcoMidPrice;  // HLCO MidPoint bar candle pattern for "Price" 
                                              // DS_1 & DS_2. 

           private WindowIndicator ds1Ema;    // EMA for DS_1. 


           private WindowIndicator ds2Ema;    // EMA for DS_2. 

           private WindowIndicator ds1Sma;    // SMA for DS_1. 


           private WindowIndicator ds2Sma;    // SMA for DS_2. 

           private WindowIndicator ds1Shma;   // SHMA for DS_1. 


           private WindowIndicator ds2Shma;   // SHMA for DS_2. 

           private WindowIndicator ds1Tma;    // TMA for DS_1. 


           private WindowIndicator ds2Tma;    // TMA for DS_2. 

           private WindowIndicator ds1Wma;    // WMA for DS_1. 


           private WindowIndicator ds2Wma;    // WMA for DS_2. 

           /**
            * The two sources are created with the object and given to every average in
            * recalculate, so each DS_1 average reads prices through computeDs1Value and its VS1
            * cache, and each DS_2 average through computeDs2Value and VS2.
            */
           private FirstSeriesSource ds1Source 
                                        // Value provider for DS_1. 
                             = new FirstSeriesSource(this);

           private SecondSeriesSource ds2Source 
                                        // Value provider for DS_2. 
                             = new SecondSeriesSource(this);

   /**
    * Defaults make DS_1 the raw close and DS_2 an 18-bar SMA of the close; both lengths are
    * limited to 1–10000. The DS lines are hidden and CB_MA, the bar coloring, cannot be selected.
    */
   public ColorBarMovingAverage() {
      setShowAll(true);
      setCategory(IndicatorGroup.CUSTOM);
      setType("CB_MA");
      setDescription("Color Bar Moving Average");

      addComponent("CB_MA", "color bar dataview");
      addComponent("DS_1", "Lines");
      addComponent("DS_2", "Lines");

      PropertyFactory factory = PropertyFactory.getInstance();
      Vector vector = new Vector(7);
      vector.addElement("Close");
      vector.addElement("Open");
      vector.addElement("High");
      vector.addElement("Low");
      vector.addElement("HL MidPoint");
      vector.addElement("HLC MidPoint");
      vector.addElement("HLCO MidPoint");

      // These choices must match the strings in resolveAverage; "Price" means no averaging.
      Vector vector1 = new Vector(7);
      vector1.addElement("Price");
      vector1.addElement("EMA");
      vector1.addElement("SMA");
      vector1.addElement("SHMA");
      vector1.addElement("TMA");
      vector1.addElement("WMA");

      addProperty(factory.stringProperty("DS_1", "Price", vector1.elements()));
      addProperty(factory.stringProperty("DS_1 Price", "Close", vector.elements()));
      addProperty(factory.intProperty("DS_1 Length", 18, 1, 10000));
      addProperty(factory.stringProperty("DS_2", "SMA", vector1.elements()));
      addProperty(factory.stringProperty("DS_2 Price", "Close", vector.elements()));
      addProperty(factory.intProperty("DS_2 Length", 18, 1, 10000));

      addNamePart("DS_1");
      addNamePart("DS_1 Length");
      addNamePart("DS_2");
      addNamePart("DS_2 Length");

      setComponentProperty("DS_1", "Line Color", new Color(255, 255, 255));
      setComponentProperty("DS_1", "Line Width", Integer.valueOf(1));
      setComponentProperty("DS_1", "Line Style", "Continuous");
      setComponentProperty("DS_2", "Line Color", new Color(0, 153, 204));
      setComponentProperty("DS_2", "Line Width", Integer.valueOf(1));
      setComponentProperty("DS_2", "Line Style", "Continuous");
      setVisible("DS_1", false);
      setVisible("DS_2", false);
      setSelectable("CB_MA", false);
   }

   /**
    * The base recalculation runs first. All ten averages share the chart's start-time accessor p
    * and differ only in average type and source.
    */
   @Override
   protected void recalculate() {
      super.recalculate();
      AbstractChart chart = getDataSet();
      if (chart == null) return;
      SeriesAccessor p = chart.getStartTime();

      highPrice = new HighPrice();
      lowPrice = new LowPrice();
      closePrice = new ClosePrice();
      openPrice = new BarFirstValue();
      hlMidPrice = new MedianPrice();
      hlcMidPrice = new TypicalPrice();
      hlcoMidPrice = new OhlcAverage();
      ds1Ema = new EmaIndicator(ds1Source, p);
      ds2Ema = new EmaIndicator(ds2Source, p);
      ds1Sma = new SimpleMovingAverage(ds1Source, p);
      ds2Sma = new SimpleMovingAverage(ds2Source, p);
      ds1Shma = new WildersAverage(ds1Source, p);
      ds2Shma = new WildersAverage(ds2Source, p);
      ds1Tma = new HalfPeriodAverage(ds1Source, p);
      ds2Tma = new HalfPeriodAverage(ds2Source, p);
      ds1Wma = new LinearWeightedAverage(ds1Source, p);
      ds2Wma = new LinearWeightedAverage(ds2Source, p);
   }

   /**
    * The guard makes a second dispose call a no-op.
    */
   @Override
   public void dispose() {
      if (isDisposed()) return;
      super.dispose();
   }

   /**
    * Example: with DS_2 = "SMA" and "DS_2 Length" = 18, the result is ds2Sma.compute(point,
    * ds2Source, 18); with "Price" it is just ds2Source's cached price. Any other name, such as
    * CB_MA, returns the bar's last value.
    */
   @Override
   protected double computeComponentValue(String name, Object point) {
      if (name.equals("DS_1")) {
         WindowIndicator indicator = resolveAverage(name);
         if (indicator == null) return ds1Source.value(point);
         Integer length = (Integer) getProperty("DS_1 Length").getValue();
         return indicator.compute(point, ds1Source, length);
      } else if (name.equals("DS_2")) {
         WindowIndicator indicator = resolveAverage(name);
         if (indicator == null) return ds2Source.value(point);
         Integer length = (Integer) getProperty("DS_2 Length").getValue();
         return indicator.compute(point, ds2Source, length);
      }
      return ((PriceBar) point).last;    // Default "return"
                                         // value.
   }

   /**
    * Returns null both for "Price" and for an unknown name or option; callers then use the
    * unaveraged price.
    */
   private WindowIndicator resolveAverage(String name)  {
      if (name.equals("DS_1")) {
	 String average = (String) getProperty("DS_1").getValue();
				   
         // "DS_1 Price" is applied in pickPrice method
	 if (average.equals("Price")) {
	    return null;
	 } else if (average.equals("EMA")) {
	    return ds1Ema;
	 } else if (average.equals("SMA")) {
	    return ds1Sma;
	 } else if (average.equals("SHMA")) {
	    return ds1Shma;
	 } else if (average.equals("TMA")) {
	    return ds1Tma;
	 } else if (average.equals("WMA")) {
	    return ds1Wma;
	 }
      } else if (name.equals("DS_2")) {
	 String average = (String) getProperty("DS_2").getValue();
				   
         // "DS_2 Price" is applied in pickPrice method
	 if (average.equals("Price")) {
	    return null;
	 } else if (average.equals("EMA")) {
	    return ds2Ema;
	 } else if (average.equals("SMA")) {
	    return ds2Sma;
	 } else if (average.equals("SHMA")) {
	    return ds2Shma;
	 } else if (average.equals("TMA")) {
	    return ds2Tma;
	 } else if (average.equals("WMA")) {
	    return ds2Wma;
	 }
      }
      return null;
   }
		 
   /**
    * An unknown price name yields NaN.
    */
   private double pickPrice(Object point, String priceName)  {
      double price = Double.NaN;

      if (priceName.equals("High")) {
	 price = highPrice.value(point);
      } else if (priceName.equals("Low")) {
	 price = lowPrice.value(point);
      } else if (priceName.equals("Open")) {
	 price = openPrice.value(point);
      } else if (priceName.equals("Close")) {
	 price = closePrice.value(point);
      } else if (priceName.equals("HL MidPoint")) {
	 price = hlMidPrice.value(point);
      } else if (priceName.equals("HLC MidPoint")) {
	 price = hlcMidPrice.value(point);
      } else if (priceName.equals("HLCO MidPoint")) {
	 price = hlcoMidPrice.value(point);
      }
      return price;
   }

   /**
    * NaN in the cache means "not yet computed", so a price that is itself NaN is looked up again
    * on each call. VS1 and VS2 keep the two series' caches apart even when both use the same
    * price.
    */
   final double computeDs1Value(Object point)  {
      double cached = getValue(point, "VS1");
      if (Double.isNaN(cached)) {
	 // "DS_1 Price"
	 cached = pickPrice(point, 
			    (String) getProperty("DS_1 Price").getValue());
	 putValue(point, "VS1", cached);
      }
      return cached;
   }

   final double computeDs2Value(Object point)  {
      double cached = getValue(point, "VS2");
      if (Double.isNaN(cached)) {
	 // "DS_2 Price"
	 cached = pickPrice(point, 
			    (String) getProperty("DS_2 Price").getValue());
	 putValue(point, "VS2", cached);
      }
      return cached;
   }

   /**
    * Returns null when coloring is off, when there is no bar, or when neither value is greater.
    * Because comparisons with NaN are false, a missing value also gives null. Example: DS_1 =
    * 101.5 and DS_2 = 100.0 selects "DS_1 Above DS_2 Color". The colors are read from component 0,
    * the first one added (CB_MA).
    */
   @Override
   protected Color computeBarColor(String name, Object point)  {
      if (!isColorBarEnabled())  return null;
   
      if (((PriceBar) point) == null)  return null;

      double value1 = getValue(indexOfComponent("DS_1"), point);
      double value2 = getValue(indexOfComponent("DS_2"), point);

      PropertyContainer props = getComponentProperties(0);
      if (value1 > value2)
	 return (Color) props.getProperty("DS_1 Above DS_2 Color").getValue();
      else if (value2 > value1)
	 return (Color) props.getProperty("DS_2 Above DS_1 Color").getValue();
      else  return null;
   }

   /**
    * Only the CB_MA component is bar-colored; DS_1 and DS_2 stay ordinary lines.
    */
   @Override
   protected boolean isColoredComponent(String name) {
      return name.equals("CB_MA");
   }

   /**
    * The "color bar dataview" type, used by CB_MA, gets the ColorBarDataView that carries the two
    * color properties; other types use the default renderer.
    */
   @Override
   protected PlotItem createComponentRenderer(String name, String type, 
					      DataSetProvider provider) {
      if (type.equals("color bar dataview"))  return 
				 new ColorBarDataView(this, 
						      "color bar dataview",
						      provider);
      return super.createComponentRenderer(name, type, provider);
   }
}
