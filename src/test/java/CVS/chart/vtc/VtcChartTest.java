package CVS.chart.vtc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.Provisioning;
import CVS.chart.ChartSettings2;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/**
 * The volume and trade clusters of a chart, behind the grant the demo account lacks.
 */
class VtcChartTest {

    /** Volumes shown, then the chart released: its tooltip layer is released with it. */
    @Test
    void theShownTooltipLayerIsReleasedWithTheChart() throws Exception {
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 6917529028714823680L);  // the clusters' grant
        ChartSettings2 settings = new ChartSettings2();
        settings.getVtcSettings().setVolumesEnabled(true);
        VtcChart vtc = new VtcChart(null, settings, null, null, (byte) 0);
        vtc.applyState(settings);
        assertTrue(vtc.getOverlayRenderer().isReleased(), "the tooltip layer is shown");
        vtc.release();
        assertTrue(vtc.getOverlayRenderer().isReleased2(), "the tooltip layer is released");
    }
}
