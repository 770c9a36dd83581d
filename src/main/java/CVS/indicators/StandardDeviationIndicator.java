/*
 * Plots the standard deviation of a chosen bar price over Length bars. The Price property picks
 * one of seven prices, and selectedPrice reads it through the matching source and caches it per
 * timestamp under VS1. The SelectedPriceAdapter hands those values to the StandardDeviation
 * calculator built in recalculate. computeComponentValue returns the same deviation whatever id it
 * gets, since STD is the only component.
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
import CVS.chart.AbstractIndicator;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.indicators2.StandardDeviation;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

public class StandardDeviationIndicator
   extends AbstractIndicator {
   public static String zeroLineName = "Zero Line";
   private ClosePrice closeSource;
   private LowPrice lowSource;
   private HighPrice highSource;
   private BarFirstValue openSource;
   private MedianPrice hlMidSource;
   private TypicalPrice hlcMidSource;
   private OhlcAverage hlcoMidSource;
   private StandardDeviation deviation;
   /**
    * Created with the field initializers and passed both when building the deviation and on each
    * stdDev call.
    */
   private SelectedPriceAdapter priceSource = new SelectedPriceAdapter(this);

   public StandardDeviationIndicator() {
      setShowAll(false);
      setCategory(IndicatorGroup.WAVES);
      setType("STD");
      setDescription("Standard Deviation");

      addComponent("STD", "Lines");

      final PropertyFactory factory = PropertyFactory.getInstance();

      // These strings must match the names compared in selectedPrice; a value outside that chain
      // leaves the price NaN.
      Vector values = new Vector(7);
      values.addElement("Close");
      values.addElement("Open");
      values.addElement("High");
      values.addElement("Low");
      values.addElement("HL MidPoint");
      values.addElement("HLC MidPoint");
      values.addElement("HLCO MidPoint");
      addProperty(factory.stringProperty("Price",
            "Close",
            values.elements()));
      addProperty(factory.intProperty("Length", 10, 1, 10000));
      addNamePart("Price");
      addNamePart("Length");

      setComponentProperty("STD", "Line Color", Color.GREEN);
      setComponentProperty("STD", "Line Width", 1);
      setComponentProperty("STD", "Line Style",
         "Continuous");
   }

   /**
    * The price sources take no series, so only the deviation calculator is tied to the current
    * chart.
    */
   @Override
   protected void recalculate() {
      final AbstractChart data = getDataSet();

      if (data == null) {
         return;
      }

      final SeriesAccessor priceData = data.getStartTime();
      highSource = new HighPrice();
      lowSource = new LowPrice();
      closeSource = new ClosePrice();
      openSource = new BarFirstValue();
      hlMidSource = new MedianPrice();
      hlcMidSource = new TypicalPrice();
      hlcoMidSource = new OhlcAverage();
      deviation = new StandardDeviation(priceSource, priceData);
   }

   @Override
   protected double computeComponentValue(String id, Object timeStamp) {
      double result = Double.NaN;
      // Length is bounded 1 to 10000 and is read on every call, so changing it needs no rebuild
      // here.
      final Integer length = (Integer)getProperty("Length").getValue();

      result = deviation.stdDev(timeStamp, priceSource, length);
      return result;
   }

   /**
    * On a cache miss the Price name picks the source, e.g. "HL MidPoint" reads MedianPrice and
    * "HLCO MidPoint" reads OhlcAverage. The result is then stored under VS1, including NaN.
    */
   final double selectedPrice(Object timeStamp) {
      double value = getValue(timeStamp, "VS1");

      if (Double.isNaN(value)) {
         final String name = (String)getProperty("Price").getValue();

         if (name.equals("High")) {
            value = highSource.value(timeStamp);
         } else if (name.equals("Low")) {
            value = lowSource.value(timeStamp);
         } else if (name.equals("Open")) {
            value = openSource.value(timeStamp);
         } else if (name.equals("Close")) {
            value = closeSource.value(timeStamp);
         } else if (name.equals("HL MidPoint")) {
            value = hlMidSource.value(timeStamp);
         } else if (name.equals("HLC MidPoint")) {
            value = hlcMidSource.value(timeStamp);
         } else if (name.equals("HLCO MidPoint")) {
            value = hlcoMidSource.value(timeStamp);
         }

         putValue(timeStamp, "VS1", value);
      }

      return value;
   }
}
