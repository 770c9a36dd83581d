/*
 * Reuses CrossRenderer's drawing loop, colouring and hit testing, and overrides only the marker
 * shape and clone.
 */
package CVS.chart.renderer;

import CVS.util.ErrorReporter;
import CVS.chart.InteractionMode;
import CVS.chart.DataSetProvider;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;

/**
 * The BarRenderer draws a small triangle marker below each value.
 */

public class BarRenderer extends CrossRenderer {

    public BarRenderer(String name, DataSetProvider src) {
        super(name, src);
    }

    @Override
    protected void drawCross(Graphics g, InteractionMode mode, int x, int y) {
        try {
            Color oldColor = g.getColor();
            // small triangle below the point, widening downwards

            if (mode == InteractionMode.SELECTION) {
                // Selection mode replaces whatever colour the loop chose; the colour saved in
                // oldColor is put back after drawing.
                g.setColor(ChartColors.FOREGROUND);
            }

            y++;
            // After the increment, four rows run from the original y+3 to y+6. Row i spans x-i to
            // x+i, so the tip is one pixel at x and the base is seven pixels wide.
            for (int i = 0; i < 4; i++) {
                g.drawLine(x - i, y + i + 2, x + i, y + i + 2);
            }
            g.setColor(oldColor);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "paint");
        }
    }

    @Override
    public Object clone() {
        // The copy shares the data source and takes over only the property kind from this
        // renderer's attributes.
        BarRenderer copy = new BarRenderer(name, dataSource);
        copy.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
        return copy;
    }
}
