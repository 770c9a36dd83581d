package CVS.candle.pattern2;

import CVS.core.chart.pattern.FiveBarPattern;
import CVS.core.chart.AbstractChart;
import CVS.core.chart.ChartPanelBase;
import CVS.core.chart.IndicatorGroup;
import CVS.core.chart.SeriesAccessor;

import java.awt.Color;

/**
 * Candle-pattern panel. "CDLCBS" serves as type and component key, and the colour setting must use
 * the same key as addComponent.
 */
public class ConcealingBabySwallow extends ChartPanelBase 
  {

    public ConcealingBabySwallow()
      {
        setPatternFlag(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLCBS");
        setDescription("Concealing Baby Swallow");
        addComponent("CDLCBS", "Candle Pattern");
        setComponentProperty("CDLCBS", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // A null chart ends recalculation early; nothing is added on that pass.
       if ((c = getChart()) == null)
           return;
       SeriesAccessor sa = c.getStartTime();
       
       FiveBarPattern bb = new FiveBarPattern (sa);
       addIndicator(bb);
      }

  }
