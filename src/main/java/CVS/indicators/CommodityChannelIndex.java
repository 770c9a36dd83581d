/*
 * Computes the Commodity Channel Index as (p − SMA(p, Length)) / (0.015 × mean absolute deviation
 * of p around that SMA), where p is the HlcSum bar pattern. It also plots an SMA of the CCI over
 * "Average Length" and two flat level lines. ClosePriceSource calls computeClosePrice (cached
 * under VS1), and CciValueSource calls computeCci (cached under VS2). computeComponentValue reads
 * through these sources, and the SMA objects pull values through them as well. recalculate must
 * run before any value is requested, because it creates the pattern and the two window
 * calculators.
 */
package CVS.indicators;

import CVS.candle.pattern.HlcSum;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.MeanAbsoluteDeviation;
import CVS.indicators2.SimpleMovingAverage;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;

import java.awt.Color;

/**
 * "Commodity Channel Index" indicator.
 */
public class CommodityChannelIndex extends AbstractIndicator {

                                        // Series name constants
           private static String averageSeriesName = "CCI Average"; 

           private static String overSoldSeriesName 
                                        = "Over Sold"; 

           private static String overBoughtSeriesName 
                                        = "Over Bought"; 

                                        // Parameter/property name constants
           private static String lengthParamName = "Length"; 

           private static String averageLengthParamName 
                                        = "Average Length"; 

           private static String overSoldParamName 
                                        = "Over Sold Property"; 

           private static String overBoughtParamName 
                                        = "Over Bought Property"; 

           /**
            * Created in recalculate; it supplies p for every bar through computeClosePrice.
            */
           private HlcSum cciPriceSource;    // Bar candle pattern for "Close, High, Low". 

           /**
            * One SMA object serves two purposes: the price mean over "Length" inside computeCci,
            * and the CCI average over "Average Length" in computeComponentValue. Each call passes
            * its own source and length.
            */
           private SimpleMovingAverage averageSource; 

           private MeanAbsoluteDeviation meanDeviationSource; 


           /**
            * Both sources are created in the constructor, not in recalculate, because recalculate
            * passes priceValueSource to the SMA and deviation calculators.
            */
           private ClosePriceSource priceValueSource; 


           private CciValueSource cciValueSource; 


      /**
       * The level lines start at 100 and −100, matching the defaults of their properties. The
       * overbought level is limited to 0..200 and the oversold level to −200..0.
       */
      public CommodityChannelIndex() {
	 priceValueSource = new ClosePriceSource(this);
	 cciValueSource = new CciValueSource(this);
	 setCategory(IndicatorGroup.OSCILLATORS);
	 setType("CCI");
	 setDescription("Commodity Channel Index");

	 addComponent("CCI", "Lines");
	 addComponent(averageSeriesName, "Lines");
	 addDerivedComponent(overBoughtSeriesName, "Lines");
	 addDerivedComponent(overSoldSeriesName, "Lines");
	 setComponentValue(overBoughtSeriesName, 100.0);
	 setComponentValue(overSoldSeriesName, -100.0);


	 PropertyFactory factory = PropertyFactory.getInstance();
	 addProperty(factory.intProperty(lengthParamName, 14, 1, 10000));
	 addProperty(factory.intProperty(averageLengthParamName, 9, 1, 10000));
	 addProperty(factory.intProperty(overBoughtParamName, 100, 0, 200));
	 addProperty(factory.intProperty(overSoldParamName, -100, -200, 0));

	 addNamePart(lengthParamName);
	 addNamePart(averageLengthParamName);
	 addNamePart(overBoughtParamName);
	 addNamePart(overSoldParamName);

         setComponentProperty("CCI", "Line Color", Color.WHITE);
	 setComponentProperty("CCI", "Line Width", Integer.valueOf(1));
	 setComponentProperty("CCI", "Line Style", "Continuous");
	 setComponentProperty(averageSeriesName, "Line Color", Color.RED);
	 setComponentProperty(averageSeriesName, "Line Width", 
			      Integer.valueOf(1));
	 setComponentProperty(averageSeriesName, "Line Style", 
			      "Continuous");
	 setComponentProperty(overBoughtSeriesName, "Line Color", Color.GRAY);
	 setComponentProperty(overBoughtSeriesName, "Line Width", 
			      Integer.valueOf(1));
	 setComponentProperty(overBoughtSeriesName, "Line Style", 
			      "Interrupted");
	 setComponentProperty(overSoldSeriesName, "Line Color", Color.GRAY);
	 setComponentProperty(overSoldSeriesName, "Line Width", 
			      Integer.valueOf(1));
	 setComponentProperty(overSoldSeriesName, "Line Style", 
			      "Interrupted");
      }

      /**
       * With no data set the previous calculators are kept. Otherwise the pattern and both window
       * calculators are replaced, sharing the chart's start-time accessor.
       */
      @Override
      protected void recalculate() {
	 AbstractChart chart = getDataSet();
	 if (chart == null) return;

	 SeriesAccessor p = chart.getStartTime();
	 cciPriceSource = new HlcSum();	
	 averageSource = new SimpleMovingAverage(priceValueSource, p);
	 meanDeviationSource = new MeanAbsoluteDeviation(priceValueSource, p);
      }

      /**
       * Any name other than "CCI" is computed as the CCI average: the SMA of cciValueSource over
       * "Average Length" (9 by default).
       */
      @Override
      protected double computeComponentValue(String name, Object model) {
	 double result;

	 if (name.equals("CCI")) {
	    result = cciValueSource.value(model);
	 } else {
	    Integer length = 
               (Integer) getProperty(averageLengthParamName).getValue();
	    result = averageSource.compute(model, cciValueSource, length);
	 }
	 return result;
      }

      /**
       * Caches the pattern value per point under VS1, so the SMA and deviation passes over the
       * same bars do not re-evaluate the pattern.
       */
      final double computeClosePrice(Object point)  {
	 double value = Double.NaN;
	 double cached = getValue(point, "VS1");
         if (Double.isNaN(cached)) {
	    cached = cciPriceSource.value(point);
	    putValue(point, "VS1", cached);
         }
	 value = cached;
	 return value;
      }

      /**
       * Example: p = 110, SMA = 100 and deviation = 5 give (110 − 100) / (0.015 × 5) = 10 / 0.075
       * ≈ 133.3. The result is cached under VS2, so the CCI average reuses it for earlier bars.
       */
      final double computeCci(Object point)  {
	 double value = Double.NaN;
	 double cached = getValue(point, "VS2");
         if (Double.isNaN(cached)) {
	    Integer length 
               = (Integer) getProperty(lengthParamName).getValue();
	    double average 
               = averageSource.compute(point, priceValueSource, length);
	    double deviation 
               = meanDeviationSource.deviationAround(point, priceValueSource, 
		                                     length, average);
	    // A zero deviation (all p equal over the window) would divide by zero, so the CCI is set
	    // to 0.
	    if (Double.compare(deviation, 0.0) == 0) {
	       cached = 0.0;
	    } else {
	       cached = (computeClosePrice(point) - average) 
                        / (0.015 * deviation);
	    }
	    putValue(point, "VS2", cached);
         }
	 value = cached;
	 return value;
      }

      /**
       * A level property change only moves its flat line to the new value; every other property
       * goes to the base handler.
       */
      @Override
      protected void onPropertyChanged(Property property) {
	 if (property.getName().equals(overBoughtParamName)) {
	    Integer level 
               = (Integer) getProperty(overBoughtParamName).getValue();
	    setComponentValue(overBoughtSeriesName, level.intValue());
	 } else if (property.getName().equals(overSoldParamName)) {
	    Integer level 
               = (Integer) getProperty(overSoldParamName).getValue();
	    setComponentValue(overSoldSeriesName, level.intValue());
	 } else {
	    super.onPropertyChanged(property);
         }
      }
}
