/*
 * Computes a fast stochastic oscillator with a %K line, a %D line and two horizontal level lines
 * that start at 80 and 20. recalculate builds the StochasticOscillator and an EMA smoother over
 * the %K adapter from the current chart series, and computeComponentValue routes %K and %D
 * requests to them. %K is cached per timestamp under "K", and the adapter path also caches it
 * under "VS1", so the smoother reads stored values instead of recomputing. recalculate must have
 * run with a data set before any value is requested, since both calculators start out null.
 */
package CVS.indicators;

import CVS.candle.pattern.StochasticOscillator;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.indicators2.EmaIndicator;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;

import java.awt.Color;

public class FastStochasticsIndicator
   extends AbstractIndicator
   implements ValueStore {
   private StochasticOscillator kCalc;
   private EmaIndicator dSmoother;
   /**
    * Created with the field initializers so each smoother built in recalculate, and each dValue
    * call, uses the same adapter.
    */
   private FastKAdapter kSource = new FastKAdapter(this);

   public FastStochasticsIndicator() {
      setCategory(IndicatorGroup.OSCILLATORS);
      setType("STO");
      setDescription("Fast Stochastics");

      addComponent("%K", "Lines");
      addComponent("%D", "Lines");
      addDerivedComponent("Up Level", "Lines");
      addDerivedComponent("Down Level", "Lines");
      // These values match the property defaults below, and onPropertyChanged keeps the two in
      // step.
      setComponentValue("Up Level", 80.0);
      setComponentValue("Down Level", 20.0);

      PropertyFactory factory = PropertyFactory.getInstance();

      // Lookback for %K, read on each cache miss in kValue; bounded 1 to 10000.
      addProperty(factory.intProperty("Length", 14, 1, 10000));
      addProperty(factory.intProperty("Up Level", 80, 0, 100));
      addProperty(factory.intProperty("Down Level", 20, 0, 100));
      addNamePart("Length");

      setComponentProperty("%K", "Line Color", Color.ORANGE);
      setComponentProperty("%K", "Line Width", 1);
      setComponentProperty("%K", "Line Style",
         "Continuous");

      setComponentProperty("%D", "Line Color", Color.YELLOW);
      setComponentProperty("%D", "Line Width", 1);
      setComponentProperty("%D", "Line Style",
         "Continuous");

      setComponentProperty("Up Level", "Line Color", Color.GRAY);
      setComponentProperty("Up Level", "Line Width", 1);
      setComponentProperty("Up Level", "Line Style",
         "Interrupted");

      setComponentProperty("Down Level", "Line Color", Color.GRAY);
      setComponentProperty("Down Level", "Line Width", 1);
      setComponentProperty("Down Level", "Line Style",
         "Interrupted");
   }

   @Override
   protected void recalculate() {
      AbstractChart data = getDataSet();

      if (data == null) {
         return;
      }

      // Both calculators are rebuilt from this series, so they never keep reading a previous
      // chart's data.
      final SeriesAccessor priceData = data.getStartTime();
      kCalc = new StochasticOscillator(priceData,
            this);
      dSmoother = new EmaIndicator(kSource, priceData);
   }

   /**
    * Any id other than %K and %D yields NaN; the level lines take their values from
    * setComponentValue.
    */
   @Override
   protected double computeComponentValue(String id,
      Object timeStamp) {
      double result = Double.NaN;

      if (id.equals("%K")) {
         result = kValue(timeStamp);
      } else if (id.equals("%D")) {
         result = dValue(timeStamp);
      }

      return result;
   }

   /**
    * Reads the "K" cache first; on a miss asks kCalc with the current Length and stores the
    * result. A NaN result is stored too, so that timestamp is recomputed on every call.
    */
   private double kValue(Object timeStamp) {
      double calc = getValue(timeStamp, "K");

      if (Double.isNaN(calc)) {
	 final Integer length = (Integer)getProperty("Length").getValue();
	 calc = kCalc.getStochastic(timeStamp, length);
	 putValue(timeStamp, "K", calc);
      }

      return calc;
   }

   /**
    * %D is a 3-period EMA of %K read through kSource; the period is fixed rather than a property.
    */
   private double dValue(Object timeStamp) {
      double result = Double.NaN;
      return dSmoother.compute(timeStamp,
         kSource,
         3);
   }

   /**
    * Caches under "VS1" on top of the "K" cache in kValue, so both keys end up holding the same
    * number.
    */
   final double kValueForSource(Object timeStamp) {
      double value = getValue(timeStamp, "VS1");

      if (Double.isNaN(value)) {
	 value = kValue(timeStamp);
	 putValue(timeStamp, "VS1", value);
      }

      return value;
   }

   /**
    * The level properties write straight into the derived line values; every other property goes
    * to the superclass.
    */
   @Override
   protected void onPropertyChanged(Property property) {
      if (property.getName().equals("Up Level")) {
         final Integer level = (Integer)getProperty("Up Level").getValue();
        setComponentValue("Up Level", level); 
      } else if (property.getName().equals("Down Level")) {
         final Integer level = (Integer)getProperty("Down Level").getValue();
         setComponentValue("Down Level", level);
      } else {
         super.onPropertyChanged(property);
      }
   }

   /**
    * Both overrides only delegate, making the inherited per-timestamp cache reachable through
    * ValueStore.
    */
   @Override
   public void putValue(Object key, String type, double value) {
      super.putValue(key, type, value);
   }

   @Override
   public double getValue(Object key, String type) {
      return super.getValue(key, type);
   }
}
