package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The preview of the chart preferences, painted as the Bars view shows it there.
 */
class ChartPreviewTest {

    @Test
    void theBarsPreviewAlternatesTheHighAndLowBarColours() {
        ChartSettings2 settings = new ChartSettings2();
        settings.getChartModel().getSettings().getProperty("Active DataView").setValue("Bars");
        // the two colours as the preferences' "Open < Close" and "Open > Close" pickers set them
        Color high = Color.BLUE, low = Color.RED;
        settings.getChartModel().getViewSettings("Bars").getProperty("High Bar Color").setValue(high);
        settings.getChartModel().getViewSettings("Bars").getProperty("Low Bar Color").setValue(low);
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        new ChartPanel2(settings, null).paintSeries(g, 300, 200, settings, Color.WHITE);
        g.dispose();
        int highs = 0, lows = 0;
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 200; y++) {
                int rgb = image.getRGB(x, y) & 0xffffff;
                if (rgb == (high.getRGB() & 0xffffff)) highs++;
                if (rgb == (low.getRGB() & 0xffffff)) lows++;
            }
        assertTrue(highs > 0 && lows > 0, "high bars " + highs + " px, low bars " + lows + " px");
    }
}
