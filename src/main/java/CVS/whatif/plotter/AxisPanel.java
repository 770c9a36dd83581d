package CVS.whatif.plotter;

import java.awt.Graphics;

import CVS.ComponentsV2.TransparentPanel;

/**
 * Bottom panel that displays the horizontal axis label.
 */
class AxisPanel extends TransparentPanel {

    private CenteredLabel plot;
    private InputVariable variable;

    /**
     * Creates the axis label panel with the given variable and settings.
     *
     * @param settings the plotter settings model
     * @param hz       the horizontal input variable
     */
    public AxisPanel(PlotterSettings settings, InputVariable hz) {
        variable = hz;
        plot = new CenteredLabel(settings);
        setFixedHeight(30);
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        if (isDestroyed()) return;
        // Only the label helper needs releasing.
        plot.release();
        super.destroy();
    }

    /** {@inheritDoc} */
    @Override
    protected void paintComponent(Graphics gr) {
        super.paintComponent(gr);
        CenteredLabel h = plot;
        if (h != null) {
            // The label is drawn from the current variable on every paint, centered in the panel's
            // size.
            h.paintCenteredText(gr, variable, getWidth(), getHeight());
        }
    }

    /**
     * Updates the horizontal variable displayed in the axis label.
     *
     * @param hz the new horizontal input variable
     */
    public void setVariable(InputVariable hz) {
        variable = hz;
        // There is no equality check, so every call repaints.
        repaint();
    }
}
