/*
 * Registers the Dark Cloud Cover panel under the patterns group and, on each recalculation with a
 * chart present, attaches a new EveningStarPattern that reads the chart's start-time series.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.EveningStarPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class DarkCloudCover extends ChartPanelBase
  {

    
    public DarkCloudCover()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLDCC");
        setDescription("Dark Cloud Cover");
        // Key "CDLDCC" has to match the string the color property is set under.
        addComponent("CDLDCC", "Candle Pattern");
        setComponentProperty("CDLDCC", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // With no chart attached, nothing is built.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       EveningStarPattern bb = new EveningStarPattern (sa);
       setListener(bb);
      }

  }
