/*
 * Sets up the Upside Gap Two Crows panel in the patterns group; recalculation with a chart present
 * hands a freshly built PeakReversalPattern over the start-time series to setListener.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.PeakReversalPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class UpsideGapTwoCrows extends ChartPanelBase 
  {

    
    public UpsideGapTwoCrows()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLUG2C");
        setDescription("Upside Gap Two Crows");
        addComponent("CDLUG2C", "Candle Pattern");
        // Colors the component through the key it was added under, so the two strings must match.
        setComponentProperty("CDLUG2C", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Without an attached chart, the method stops here.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       PeakReversalPattern bb = new PeakReversalPattern(sa);
       setListener(bb);
      }

  }
