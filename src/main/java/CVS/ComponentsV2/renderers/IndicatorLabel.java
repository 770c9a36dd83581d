/*
 * A JLabel that paints a SizeMarker over its normal content at the left edge when both active and
 * showIndicator are set. The layouts set these flags separately: active follows expansion and
 * showIndicator follows the toggle state.
 */
package CVS.ComponentsV2.renderers;

import CVS.ComponentsV2.SizeMarker;

import java.awt.Graphics;

import javax.swing.JLabel;

public class IndicatorLabel extends JLabel {

    private final SizeMarker indicator = new SizeMarker();
    private boolean showIndicator;
    private boolean active;

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        drawIndicator(g, getWidth(), getHeight());
    }

    // Draws the marker at the left edge, vertically centred, only when both flags are set.
    private void drawIndicator(Graphics g, int w, int h) {
        if (active && showIndicator) {
            int indLeft = 0;
            // Example: an 18-pixel label with an 8-pixel marker gives a top of 5; integer division
            // rounds down when the gap is odd.
            int indTop = (h - indicator.getMarkerHeight()) / 2;
            indicator.paintMarker(g, indLeft, indTop);
        }
    }

    public int getIndicatorSize() {
        // The marker's width is what layouts reserve as room for the indicator.
        return indicator.getMarkerWidth();
    }

    /**
     * Neither setter repaints, so a change shows at the next paint.
     */
    public void setShowIndicator(boolean newShowIndicator) {
        showIndicator = newShowIndicator;
    }

    public void setActive(boolean newActive) {
        active = newActive;
    }

    public boolean isActive() {
        return active;
    }
}
