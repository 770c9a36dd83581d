/*
 * Computes the stochastic RSI: where the current RSI lies between the lowest and highest RSI of
 * the last Length points, as a ratio. It also draws overbought and oversold lines that start at
 * 0.80 and 0.20. recalculate stores the series and builds the RSI source, and
 * computeComponentValue takes the point window from the series and scans it. The level properties
 * drive the derived line values through onPropertyChanged.
 */
package CVS.indicators;

import CVS.candle.pattern.RelativeStrengthIndex;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.collections.ObjectListView;

import java.awt.Color;

public class StochasticRsiIndicator
   extends AbstractIndicator {
   SeriesAccessor priceData;
   private RelativeStrengthIndex rsiSource;

   public StochasticRsiIndicator() {
      setCategory(IndicatorGroup.OSCILLATORS);
      setType("STORSI");
      setDescription("Stochastic RSI");
      addComponent("STORSI", "Lines");
      addDerivedComponent("Over Bought", "Lines");
      addDerivedComponent("Over Sold", "Lines");
      setComponentValue("Over Bought", 0.80);
      setComponentValue("Over Sold", 0.20);

      PropertyFactory factory = PropertyFactory.getInstance();

      // Minimum length 2; the same length is both the RSI period and the window size.
      addProperty(factory.intProperty("Length", 14, 2, 10000));
      addProperty(factory.doubleProperty("Over Bought Property", 0.80, 0.0, 1.0));
      addProperty(factory.doubleProperty("Over Sold Property", 0.20, 0.0, 1.0));
      addNamePart("Length");
      addNamePart("Over Bought Property");
      addNamePart("Over Sold Property");

      setComponentProperty("STORSI", "Line Color", Color.LIGHT_GRAY);
      setComponentProperty("STORSI", "Line Width", 1);
      setComponentProperty("STORSI", "Line Style",
         "Continuous");

      setComponentProperty("Over Bought", "Line Color", Color.RED);
      setComponentProperty("Over Bought", "Line Width", 1);
      setComponentProperty("Over Bought", "Line Style", "Interrupted");
      setComponentProperty("Over Sold", "Line Color", Color.GREEN);
      setComponentProperty("Over Sold", "Line Width", 1);
      setComponentProperty("Over Sold", "Line Style", "Interrupted");
   }

   @Override
   protected void recalculate() {
      AbstractChart data = getDataSet();

      if (data == null) {
         return;
      }

      priceData = data.getStartTime();
      rsiSource = new RelativeStrengthIndex(priceData);
   }

   @Override
   protected double computeComponentValue(String id,
      Object timeStamp) {

      // Only the STORSI line is computed here; the derived lines use their set values.
      if (!id.equals("STORSI")) {
	 return Double.NaN;
      }

      // Null until recalculate has run with a data set.
      if (priceData == null) {
	 return Double.NaN;
      }

      int length = (Integer)getProperty("Length").getValue();

      ObjectListView window = priceData.toScreenPoint(timeStamp,
         length);

      // Fewer points than Length, as near the start of the data, gives NaN.
      if (window.size() < length) {
	 return Double.NaN;
      }

      double value = rsiSource.computeRsi(timeStamp, length);
      Object point = window.get(0);
      double min = rsiSource.computeRsi(point, length);
      // The first point seeds both min and max, so the loop starts at 1.
      double max = min;

      for (int i = 1; i < window.size(); i++) {
         point = window.get(i);

         double current = rsiSource.computeRsi(point, length);

         // Double.compare orders NaN above every number, so a NaN RSI can become the max but never
         // the min.
         if (Double.compare(current, min) < 0) {
            min = current;
         }

         if (Double.compare(current, max) > 0) {
            max = current;
         }
      }

      // Example: RSI 60 within a range of 40 to 80 gives (60−40)/(80−40) = 0.5. A zero range gives
      // NaN when the value equals the min, and infinity otherwise.
      double stoch = ((value - min) / (max - min));

      // Infinity arises only from a zero range with the value off the min, so it is reported as
      // NaN like the 0/0 case.
      if (Double.isInfinite(stoch)) {
	 return Double.NaN;
      }

      return stoch;
   }

   @Override
   protected void onPropertyChanged(Property property) {
      if (property.getName().equals("Over Bought Property")) {
         setComponentValue("Over Bought",
            ((Double)getProperty("Over Bought Property").getValue()).doubleValue());
      } else if (property.getName().equals("Over Sold Property")) {
         setComponentValue("Over Sold",
            ((Double)getProperty("Over Sold Property").getValue()).doubleValue());
      } else {
         super.onPropertyChanged(property);
      }
   }
}
