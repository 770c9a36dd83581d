package CVS.H.chart.overlay;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.chart.ChartSettings2;
import CVS.chart.LayoutRects;
import CVS.chart.SizeProvider;
import CVS.q.c.layout.ChartHost;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The label table an algo draws on its chart.
 */
class TableOverlayTest {

    @Test
    void aLabelGivenAnotherColorIsRedrawn() throws Exception {
        AtomicInteger redraws = new AtomicInteger();
        LabelTable table = new LabelTable(null);
        table.setSize(1, 2);
        TableOverlay overlay = new TableOverlay(table);
        overlay.setHost(new ChartHost() {
            public int getOffset() { return 0; }
            public LayoutRects getChart() { return null; }
            public SizeProvider getAxis() { return null; }
            public ChartSettings2 getDataset() { return null; }
            public void refresh() { redraws.incrementAndGet(); }
        });
        // the resize redraws the table first
        waitFor(redraws, 1);
        redraws.set(0);

        table.getCell(0, 1).customize(Color.RED);

        waitFor(redraws, 1);
        assertTrue(redraws.get() > 0, "the chart is asked to redraw the new color");
        overlay.release();
        table.release();
    }

    private static void waitFor(AtomicInteger count, int atLeast) throws InterruptedException {
        for (int i = 0; i < 20 && count.get() < atLeast; i++) {
            Thread.sleep(50);
        }
    }
}
