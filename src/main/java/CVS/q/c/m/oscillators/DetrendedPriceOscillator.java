/*
 * Computes a detrended price oscillator: at each bar, the value from dpoSource minus a simple
 * moving average of that same source taken at a bar several bars back, plus a constant zero line.
 * The constructor declares the plots and the Price and Length properties. recalculate must then
 * run with a chart, because it builds the price sources and the smoother that every value depends
 * on. computeComponentValue and computePrice each cache their result per position, under "DPO" and
 * "VS1", and treat a NaN entry as not yet computed.
 */
package CVS.q.c.m.oscillators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.SimpleMovingAverage;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

public class DetrendedPriceOscillator
   extends AbstractIndicator
{
   /**
    * Each label serves as a property name, a Price choice or a component name, and computePrice
    * matches the chosen Price against these same constants, so one edit keeps all uses in step.
    */
   private static String zeroLineLabel = "Zero Line";
   private static String lengthLabel = "Length";
   private static String priceLabel = "Price";
   private static String highLabel = "High";
   private static String openLabel = "Open";
   private static String lowLabel = "Low";
   private static String closeLabel = "Close";
   private static String hlMidPointLabel = "HL MidPoint";
   private static String hlcMidPointLabel = "HLC MidPoint";
   private static String hlcoMidPointLabel = "HLCO MidPoint";
   /**
    * Made once in the constructor with this indicator as owner; it supplies both the current term
    * of the DPO and the series the smoother averages.
    */
   private DetrendedPriceSource dpoSource;
   private HighPrice highSource;
   private LowPrice lowSource;
   private ClosePrice closeSource;
   private BarFirstValue openSource;
   private MedianPrice hlMidPointSource;
   private TypicalPrice hlcMidPointSource;
   private OhlcAverage hlcoMidPointSource;
   private SimpleMovingAverage smoother;

   public DetrendedPriceOscillator()
   {
      dpoSource = new DetrendedPriceSource(this);
      setGroup(IndicatorGroup.OSCILLATORS);
      this.setType("DPO");
      this.setDescription("Detrended Price Oscillator");
      this.addPlot("DPO", "Lines");
      this.addDerivedComponent(zeroLineLabel, "Lines");
      this.setComponentValue(zeroLineLabel, 0.0);
      PropertyFactory factory = PropertyFactory.getInstance();
      Vector v = new Vector(7);
      v.addElement(closeLabel);
      v.addElement(openLabel);
      v.addElement(highLabel);
      v.addElement(lowLabel);
      v.addElement(hlMidPointLabel);
      v.addElement(hlcMidPointLabel);
      v.addElement(hlcoMidPointLabel);
      this.addProperty(factory.stringProperty(priceLabel, closeLabel, v.elements()));
      // The default of 14 puts the average 8 bars back; lengths run from 1 to 10000.
      this.addProperty(factory.intProperty(lengthLabel, 14, 1, 10000));
      this.addNamePart(priceLabel);
      this.addNamePart(lengthLabel);
      this.setComponentProperty("DPO", "Line Color", Color.white);
      this.setComponentProperty("DPO", "Line Width", 1);
      this.setComponentProperty("DPO", "Line Style", "Continuous");
      this.setComponentProperty(zeroLineLabel, "Line Color", Color.gray);
      this.setComponentProperty(zeroLineLabel, "Line Width", 1);
      this.setComponentProperty(zeroLineLabel, "Line Style", "Interrupted");
   }

   @Override
   protected void recalculate()
   {
      AbstractChart chart = this.getChart();
      // With no chart nothing is built, so values can only be computed after a recalculate that
      // had a chart.
      if (chart == null)
      {
         return;
      }
      SeriesAccessor series = chart.getSeries();
      highSource = new HighPrice();
      lowSource = new LowPrice();
      closeSource = new ClosePrice();
      openSource = new BarFirstValue();
      hlMidPointSource = new MedianPrice();
      hlcMidPointSource = new TypicalPrice();
      hlcoMidPointSource = new OhlcAverage();
      // The smoother reads dpoSource, the same provider whose current value computeComponentValue subtracts
      // from.
      smoother = new SimpleMovingAverage(dpoSource, series);
   }

   @Override
   protected double computeComponentValue(String lineName, Object pos)
   {
      // A NaN from the cache means not computed yet, so a NaN result is worked out again on every
      // call.
      double v = getCachedValue(pos, "DPO");
      if (Double.isNaN(v))
      {
         Integer length = (Integer)getProperty(lengthLabel).getValue();
         // the average is taken at the bar lying length / 2 + 1 bars back
         int shift = (int)Math.ceil(0.5D * length.doubleValue() + 1D);
         AbstractChart chart = this.getChart();
         if (chart == null)
         {
            return Double.NaN;
         }
         SeriesAccessor series = chart.getSeries();
         Object pos1 = series.getRawValue(pos, -shift);
         // When pos has too few bars before it for the shift, such as the first 8 bars at the
         // default length, the point stays NaN and nothing is cached.
         if (pos1 == null)
         {
            return Double.NaN;
         }
         // Averages length values of dpoSource ending at pos1, not at pos.
         double ma = smoother.compute(pos1, dpoSource, length);
         // Example: a current value of 105 against an average of 103 plots as 2.
         v = dpoSource.value(pos) - ma;
         setCachedValue(pos, "DPO", v);
      }
      return v;
   }

   /**
    * Returns the bar's price picked by the Price property, cached under "VS1"; a choice matching
    * none of the seven labels leaves NaN, and that NaN is stored.
    */
   final double computePrice(Object pos)
   {
      double v = Double.NaN;
      v = getCachedValue(pos, "VS1");
      if (Double.isNaN(v))
      {
         String price = (String)getProperty(priceLabel).getValue();
         if (price.equals(highLabel))
         {
            v = highSource.value(pos);
         }
         else
            if (price.equals(lowLabel))
            {
               v = lowSource.value(pos);
            }
            else
               if (price.equals(openLabel))
               {
                  v = openSource.value(pos);
               }
               else
                  if (price.equals(closeLabel))
                  {
                     v = closeSource.value(pos);
                  }
                  else
                     if (price.equals(hlMidPointLabel))
                     {
                        v = hlMidPointSource.value(pos);
                     }
                     else
                        if (price.equals(hlcMidPointLabel))
                        {
                           v = hlcMidPointSource.value(pos);
                        }
                        else
                           if (price.equals(hlcoMidPointLabel))
                           {
                              v = hlcoMidPointSource.value(pos);
                           }
         setCachedValue(pos, "VS1", v);
      }
      return v;
   }
}
