package CVS.charts.primitives;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import CVS.chart.ChartSettings2;

import org.junit.jupiter.api.Test;

/**
 * Snapping a drawing's point to a bar: the dragger shows the Lines and Area views as bars with a
 * rectangular outline, and reads the outline's bounds to place its marker.
 */
class SelectionDraggerTest {

    @Test
    void aLinesChartIsOutlinedAsBars() {
        ChartSettings2 settings = new ChartSettings2();
        settings.getChartModel().getSettings().getProperty("Active DataView").setValue("Lines");
        SelectionDragger dragger = new SelectionDragger(null, settings, null);
        dragger.setConfig(settings);
        assertNotNull(dragger.renderer.getTypeBounds());
    }
}
