/*
 * Registers an Advance Block entry in the patterns group and, on each recalculation, installs a
 * RisingWavePattern built over the chart's start-time accessor as this panel's listener.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.RisingWavePattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class AdvanceBlock extends ChartPanelBase
  {

    public AdvanceBlock()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLAB");
        setDescription("Advance Block");
        // The component key must match the string used on the next line to set its color.
        addComponent("CDLAB", "Candle Pattern");
        setComponentProperty("CDLAB", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // With no attached chart there is no series to read, so no listener is set.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       RisingWavePattern bb = new RisingWavePattern (sa);
       setListener(bb);
      }

  }
