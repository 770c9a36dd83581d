package CVS.candle.pattern2;

import CVS.core.chart.pattern.SixBarSwing;
import CVS.core.chart.AbstractChart;
import CVS.core.chart.ChartPanelBase;
import CVS.core.chart.IndicatorGroup;
import CVS.core.chart.SeriesAccessor;

import java.awt.Color;

/**
 * Candle-pattern panel. The colour is set on component "CDL3WS", so that key must equal the one
 * added.
 */
public class ThreeWhiteSoldiers extends ChartPanelBase
  {

    public ThreeWhiteSoldiers()
      {
        setPatternFlag(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDL3WS");
        setDescription("Three White Soldiers");
        addComponent("CDL3WS", "Candle Pattern");
        setComponentProperty("CDL3WS", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Return when no chart is attached; no indicator is built or added then.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime(); 
       SixBarSwing bb = new SixBarSwing (sa); 
       addIndicator(bb);
      }

  }
