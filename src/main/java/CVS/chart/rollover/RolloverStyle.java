/*
 * Colors, stroke, enabled flag and size scaling used by the rollover layers and overlays. The
 * constructor sets fixed defaults. applyTheme then replaces only the highlight color, from the
 * chart drawing's "Scroll" color, and the enabled flag, from the rollover settings. getScale turns
 * the font size controller's size into an integer, and getBaseSize maps that through
 * SwingUtils2.linearScale.
 */
package CVS.chart.rollover;

import CVS.LifecycleObject;
import CVS.chart.ChartSettings2;
import CVS.chart.FontSizeController;
import CVS.util.SwingUtils2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * Styles for rollover layer.
 *
 */
public class RolloverStyle extends LifecycleObject {
    private boolean enabled;
    private FontSizeController scaleProvider;
    private Color highlightColor;
    private Stroke highlightStroke;
    private Color fillColor;
    private Color outlineColor;
    private Color backgroundColor;
    private Color textColor;

    public RolloverStyle(FontSizeController scaleProvider) {
        this.scaleProvider = scaleProvider;
        enabled = true;

        // The highlight stroke is 2 pixels wide, with dashes 6 long and gaps 2 long (thickness*3
        // and thickness), butt caps, a miter limit of 2, and dash phase 0.
        final int thickness = 2;
        final float[] pattern = new float[] { thickness*3, thickness};
        highlightStroke = new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, thickness, pattern, 0);
        highlightColor = Color.GRAY;
        fillColor = new Color(0x506591);
        outlineColor = Color.WHITE;
        backgroundColor = Color.WHITE;
        textColor = Color.BLACK;
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        scaleProvider = null;
        super.release();
    }

    public void applyTheme(ChartSettings2 chartSettings) {
        // Fill, outline, background and text colors are not themed and keep their constructor
        // values.
        highlightColor = chartSettings.getDrawing().getColor("Scroll");
        enabled = chartSettings.getRolloverSettings().isIconsEnabled();
    }

    public void applyOptions(ChartSettings2 chartSettings) {

    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getScale() {
        FontSizeController scaleProvider = this.scaleProvider;
        // The size is rounded to the nearest integer, so 12.6 becomes 13. After release(), or with
        // no controller, the result falls back to 12.
        return (null != scaleProvider)? Math.round(scaleProvider.getSize()) : 12;
    }

    public int getBaseSize() {
        return (int)SwingUtils2.linearScale(24, 48, getScale());
    }

    public Color getHighlightColor() {
        return highlightColor;
    }

    public Stroke getHighlightStroke() {
        return highlightStroke;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getTextColor() {
        return textColor;
    }
}
