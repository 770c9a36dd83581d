package CVS.candle.pattern2;

import CVS.core.chart.pattern.EveningStarPattern;
import CVS.core.chart.AbstractChart;
import CVS.core.chart.ChartPanelBase;
import CVS.core.chart.IndicatorGroup;
import CVS.core.chart.SeriesAccessor;

import java.awt.Color;

/**
 * Candle-pattern panel. Type, component key and colour key all read "CDLDCC", so they must change
 * together.
 */
public class DarkCloudCover extends ChartPanelBase
  {

    
    public DarkCloudCover()
      {
        setPatternFlag(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLDCC");
        setDescription("Dark Cloud Cover");
        addComponent("CDLDCC", "Candle Pattern");
        setComponentProperty("CDLDCC", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // getChart() can yield null; the early return skips building the indicator in that case.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       EveningStarPattern bb = new EveningStarPattern (sa);
       addIndicator(bb);
      }

  }
