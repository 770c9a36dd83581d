package CVS.candle.pattern2;

import CVS.core.chart.pattern.HeadAndShouldersPattern;
import CVS.core.chart.AbstractChart;
import CVS.core.chart.ChartPanelBase;
import CVS.core.chart.IndicatorGroup;
import CVS.core.chart.SeriesAccessor;

import java.awt.Color;

/**
 * Candle-pattern panel. "CDLF3M" keys the component and its colour property, so rename both
 * together.
 */
public class FallingThreeMethods extends ChartPanelBase
  {

    public FallingThreeMethods()
      {
        setPatternFlag(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLF3M");
        setDescription("Falling Three Methods");
        addComponent("CDLF3M", "Candle Pattern");
        setComponentProperty("CDLF3M", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Without a chart there is nothing to compute, so no indicator is added on this call.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       HeadAndShouldersPattern bb = new HeadAndShouldersPattern (sa);
       addIndicator(bb);
      }

  }
