package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.indicators.movingaverage.SimpleMovingAverage;

import org.junit.jupiter.api.Test;

/**
 * The indicators' legend of a chart's info box (IndicatorCanvas), sized from the indicators the
 * chart holds.
 */
class IndicatorLegendTest {

    @Test
    void eachIndicatorTakesTheRowItsLabelIsDrawnOn() {
        IndicatorsContainer indicators = new IndicatorsContainer();
        indicators.addIndicator(new SimpleMovingAverage());
        IndicatorCanvas legend = new IndicatorCanvas();
        legend.setIndicators(indicators);

        assertEquals(legend.getRowHeight(), legend.computeHeight(400));
    }
}
