package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.properties.Property;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Preview of the Charts theme: the chart background with its grid, a line of sample prices, the
 * value scale on the right and the time scale with one sample time below, in the theme's colours.
 */
class SettingsPanel extends ComponentPanel {

    private static final double[] PRICES = { 33.10, 33.25, 33.05, 33.40, 33.55, 33.35, 33.60, 33.70 };
    private static final double MIN_PRICE = 33.0;
    private static final double MAX_PRICE = 33.8;

    final TimeFormatWindow owner;

    SettingsPanel(TimeFormatWindow owner) {
        super();
        this.owner = owner;
    }

    private Color color(String key, Color fallback) {
        ModuleConfig config = owner.getConfig();
        Property property = config == null ? null : config.getSetting(key);
        Object value = property == null ? null : property.getValue();
        return value instanceof Color ? (Color) value : fallback;
    }

    @Override
    public void paintComponent(Graphics g) {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = g.getFontMetrics(font);
        g.setFont(font);

        int width = getWidth();
        int height = getHeight();
        // The value scale is as wide as its widest label plus a margin; the time scale is one
        // text row high.
        int scaleWidth = fm.stringWidth("00.00") + 10;
        int timeHeight = fm.getHeight() + 6;
        int plotWidth = Math.max(width - scaleWidth, 1);
        int plotHeight = Math.max(height - timeHeight, 1);

        g.setColor(color("background color", Color.WHITE));
        g.fillRect(0, 0, width, height);

        g.setColor(color("grid color", Color.LIGHT_GRAY));
        for (int i = 1; i < 4; i++) {
            g.drawLine(0, plotHeight * i / 4, plotWidth, plotHeight * i / 4);
            g.drawLine(plotWidth * i / 4, 0, plotWidth * i / 4, plotHeight);
        }

        g.setColor(color("lines dataview color", Color.BLUE));
        int step = plotWidth / PRICES.length;
        for (int i = 1; i < PRICES.length; i++) {
            g.drawLine(step * (i - 1) + step / 2, yOf(PRICES[i - 1], plotHeight),
                       step * i + step / 2, yOf(PRICES[i], plotHeight));
        }

        g.setColor(color("values scale line color", Color.RED));
        g.drawLine(plotWidth, 0, plotWidth, plotHeight);
        g.setColor(color("values scale text scolor", Color.BLACK));
        for (int i = 0; i <= 4; i++) {
            double price = MIN_PRICE + (MAX_PRICE - MIN_PRICE) * i / 4;
            int y = yOf(price, plotHeight);
            g.drawString(String.format("%.2f", price), plotWidth + 5, Math.max(y + fm.getAscent() / 2, fm.getAscent()));
        }

        g.setColor(color("time scale line color", Color.RED));
        g.drawLine(0, plotHeight, plotWidth, plotHeight);
        g.setColor(color("time scale text color", Color.BLACK));
        String time = owner.formatTime("03/15/2004 10:30:00 am");
        g.drawString(time, (plotWidth - fm.stringWidth(time)) / 2, plotHeight + 3 + fm.getAscent());
    }

    private static int yOf(double price, int plotHeight) {
        return plotHeight - (int) ((price - MIN_PRICE) / (MAX_PRICE - MIN_PRICE) * plotHeight);
    }
}
