/*
 * Price scale that can be suppressed separately from its visibility: painting goes to PriceScale
 * only when the scale is visible and its own hidden flag is clear.
 */
package CVS.chart;

import app.chart.side.Side;

import java.awt.Graphics;

public class ChartOverlayRenderer extends PriceScale {
    private boolean hidden = false;

    public ChartOverlayRenderer(ChartSurface surface, FontSizeController fontSize, ChartSettings2 settings) {
        super(surface, fontSize, settings);
    }

    /**
     * A hidden scale still reports isVisible(); setHidden(false) alone brings its painting back.
     */
    @Override
    public void paint(Graphics g, InteractionMode mode, Divider splitter) {
        if (this.isVisible() && !this.isHidden()) {
            super.paint(g, mode, splitter);
            return;
        }
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public void onSideChanged(Side orientation) {
        this.orientation = orientation;
    }
}
