/*
 * Sets up the Identical Three Crows panel in the patterns group and, each time it recalculates
 * with a chart present, hands a newly built SwingLowPattern over the chart's start-time series to
 * setListener.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.SwingLowPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class IdenticalThreeCrows extends ChartPanelBase
  {

    public IdenticalThreeCrows()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLI3C");
        setDescription("Identical Three Crows");
        addComponent("CDLI3C", "Candle Pattern");
        // Colors the component keyed by the type code "CDLI3C".
        setComponentProperty("CDLI3C", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Nothing happens here until a chart is attached.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
        
       SwingLowPattern bb = new SwingLowPattern (sa);
       setListener(bb);
      }

  }
