/*
 * Computes the KCD oscillator and shows it both as a line and as a coloured histogram, with a zero
 * line. recalculate builds the true range, high, low, EMA, weighted average and simple average
 * calculators over the chart series, while the four adapter fields created at construction hand
 * values back into those calculators. kcdValue subtracts the Peak-period simple average of
 * peakCalc from the base value, and the intermediate results are cached per timestamp under VSTR,
 * VSKPO, VSWMA and VSPEAK. Histogram bars are coloured by comparing each bar's KCD value with the
 * previous bar's.
 */
package CVS.indicators;

import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.TrueRangeIndicator;
import CVS.chart.AbstractChart;
import CVS.chart.ColorBarStudy;
import CVS.chart.ChartDescriptor;
import CVS.chart.SeriesAccessor;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.indicators2.EmaIndicator;
import CVS.indicators2.LinearWeightedAverage;
import CVS.indicators2.SimpleMovingAverage;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class KcdIndicator
   extends ColorBarStudy {
   private TrueRangeIndicator strengthSource;
   private HighPrice closeSource;
   private LowPrice openSource;
   private EmaIndicator wmaSource;
   private LinearWeightedAverage smoothSource;
   private SimpleMovingAverage peakStatistic;
   /**
    * Set in setDataSet; when true every histogram bar gets the up colour.
    */
   private boolean isTickBar;
   private SeriesAccessor priceData;
   private KcdRawStrengthSource settings = new KcdRawStrengthSource( this );
   private KcdSmoothedValueSource baseCalc = new KcdSmoothedValueSource( this );
   private KcdWmaOscillatorSource smoothCalc = new KcdWmaOscillatorSource( this );
   private KcdPeakSource peakCalc = new KcdPeakSource( this );

   public KcdIndicator() {
      setCategory(IndicatorGroup.OSCILLATORS);
      setType("KCD");
      setDescription("Kase CD");
      setAlternateAxis(true);

      addComponent("KCD Hist", "color bar dataview");
      addComponent("KCD", "Lines");
      addDerivedComponent("Zero Line", "Lines");
      setComponentValue("Zero Line", 0.00);

      PropertyFactory factory = PropertyFactory.getInstance();

      addProperty(factory.intProperty("Length", 30, 1, 10000));
      addProperty(factory.intProperty("Smooth", 3, 1, 10000));
      addProperty(factory.intProperty("Peak", 8, 1, 10000));
      addNamePart("Length");
      addNamePart("Smooth");
      addNamePart("Peak");

      setComponentProperty("KCD Hist", "Stick Color", Color.GREEN);
      setComponentProperty("KCD Hist", "Stick Level", 0.00);

      setComponentProperty("KCD", "Line Color", Color.GREEN);
      setComponentProperty("KCD", "Line Width", 1);
      setComponentProperty("KCD", "Line Style",
         "Continuous");

      setComponentProperty("Zero Line", "Line Color", Color.LIGHT_GRAY);
      setComponentProperty("Zero Line", "Line Width", 1);
      setComponentProperty("Zero Line", "Line Style", "Interrupted");
   }

   @Override
   protected void recalculate() {
      AbstractChart data = getDataSet();

      if (data == null) {
         return;
      }

      // Kept in a field because wmaOscillator looks back Length bars through it.
      priceData = data.getStartTime();
      strengthSource = new TrueRangeIndicator(priceData);
      closeSource = new HighPrice();
      openSource = new LowPrice();
      wmaSource = new EmaIndicator( strengthSource, priceData );
      smoothSource = new LinearWeightedAverage(smoothCalc, priceData);
      peakStatistic = new SimpleMovingAverage(peakCalc, priceData);
   }

   @Override
   protected double computeComponentValue(String id,
      Object timeStamp) {
      double result = Double.NaN;

      // The line and the histogram share one value; the zero line and any other id get NaN.
      if (id.equals("KCD") || id.equals("KCD Hist")) {
         result = kcdValue(timeStamp);
      }

      return result;
   }

   /**
    * Base value minus the simple average of peakCalc over Peak bars; for example a base of 1.2 and
    * an average of 0.8 give 0.4.
    */
   private double kcdValue(Object timeStamp) {
      double result = Double.NaN;

      double baseVal = baseValue(timeStamp);

      Integer peakLength = (Integer)getProperty("Peak").getValue();

      return baseVal - peakStatistic.compute(timeStamp, peakCalc, peakLength);
   }

   private double baseValue(Object timeStamp) {
      return baseCalc.value(timeStamp);
   }

   /**
    * Caches the true range under VSTR; a NaN result is not kept, so it is recomputed on the next
    * call.
    */
   final double rawStrength(Object timeStamp) { // VSTR
      double value = getValue(timeStamp, "VSTR");

      if (Double.isNaN(value)) {
	 value = strengthSource.value(timeStamp);
	 putValue(timeStamp, "VSTR", value);
      }

      return value;
   }

   /**
    * Weighted average of smoothCalc over Smooth bars, cached under VSKPO.
    */
   final double smoothedValue(Object timeStamp) {
      double value = getValue(timeStamp, "VSKPO");

      if (Double.isNaN(value)) {
	 final Integer smoothLength = (Integer)getProperty("Smooth").getValue();
	 value = smoothSource.compute(timeStamp, smoothCalc, smoothLength);
	 putValue(timeStamp, "VSKPO", value);
      }

      return value;
   }

   /**
    * Needs a bar Length bars back; when none exists it returns NaN without caching, so early bars
    * are retried on every call.
    */
   final double wmaOscillator(Object timeStamp) {
      double value = getValue(timeStamp, "VSWMA");

      if (Double.isNaN(value)) {
	 int length = (Integer)getProperty("Length").getValue();
	 final Object ref = priceData.getRawValue(timeStamp, -length);
	 if(ref == null) {
	    return Double.NaN;
	 }
	 double average = wmaSource.compute(timeStamp, settings, length);

         // With closeSource a HighPrice and openSource a LowPrice, this is (high now − low then)
         // minus (high then − low now), both over average·√Length; e.g. Length 4, average 2, high
         // now 12, low then 8, high then 11, low now 9 gives 4/4 − 2/4 = 0.5.
         value = (closeSource.value(timeStamp) - openSource.value(ref))/(average * Math.sqrt(length)) - (closeSource.value(ref) - openSource.value(timeStamp))/(average * Math.sqrt(length));
	 putValue(timeStamp, "VSWMA", value);
      }
      return value;
   }

   /**
    * Caches the base value from baseCalc under VSPEAK.
    */
   final double peakValue(Object timeStamp) {      
      double value = getValue(timeStamp, "VSPEAK"); 
      if(Double.isNaN(value)) {
         value = baseCalc.value(timeStamp);
         putValue(timeStamp, "VSPEAK", value);
      }
      return value;
   }

   /**
    * Returns null when colour bars are off. The first bar and tick or spread charts always get the
    * up colour. Otherwise a rising KCD gives up, a falling one down, and an equal one recurses on
    * the previous bar, so a flat run walks back until a change or the first bar.
    */
   @Override
   protected Color computeBarColor(String id, Object timeStamp) {

      if (isColorBarEnabled() == false) {
	 return null;
      }

      PropertyContainer props = getComponentProperties(0);
      Object previous = dataSet.getStartTime().getRawValue(timeStamp, -1);

      if (previous == null) {
         return (Color)(props.getProperty("Up Bars Color").getValue());
      } else if(isTickBar)  {
         return (Color)(props.getProperty("Up Bars Color").getValue());
      }

      if (kcdValue(timeStamp) > kcdValue(previous)) {
         return (Color)(props.getProperty("Up Bars Color").getValue());
      } else if (kcdValue(timeStamp) < kcdValue(previous)) {
         return (Color)(props.getProperty("Down Bars Color").getValue());
      }

      // equal values: use the colour of the previous bar
      return computeBarColor(id, (PriceBar)dataSet.getStartTime().getRawValue(timeStamp, -1));
   }

   @Override
   protected boolean isColoredComponent(String id) {
      return id.equals("KCD Hist");
   }

   /**
    * The tick flag is decided before the superclass receives the data set: one-unit tick charts
    * and any chart with a spread descriptor count. An exception is reported, and the flag keeps
    * whatever was set before it.
    */
   @Override
   public void setDataSet(AbstractChart data) {
      isTickBar = false;

      try {
         if (data != null) {
            ChartDescriptor descriptor = data.getSymbolInfo().getChartDescriptor();

            if ((descriptor != null) && descriptor.getCode().equals("tick") && (descriptor.resolve() == 1)) {
               isTickBar = true;
            }

            if (data.getSymbolInfo().getSpreadDescriptor() != null) {
               isTickBar = true;
            }
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, getClass(),
            "exception from the KCD indicator");
      }

      super.setDataSet(data);
   }

   @Override
   protected PlotItem createComponentRenderer(String id,
      String viewId, DataSetProvider source) {
      // The histogram component's view id maps to the KCD stick renderer; all other views come
      // from the superclass.
      if (viewId.equals("color bar dataview")) {
         return new KcdColorBarView(this, "color bar dataview", source);
      }

      return super.createComponentRenderer(id, viewId, source);
   }
}
