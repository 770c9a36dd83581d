/*
 * Paints a rounded border on a panel that reacts to its own mouse events: hovering fills the shape
 * with a highlight, and a left-button press draws it sunken. Colors come from the PlotterSettings
 * passed in; after destroy clears them, paintBorder draws nothing. paintComponent passes the same
 * one-pixel press offset to paintBorder and then to paintOverlay, so subclasses can shift their
 * content along with the border.
 */
package CVS.whatif.plotter;

import CVS.ComponentsV2.DisposablePanel;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.RoundRectangle2D;

/**
 * Panel for border of Rounded Buttons
 */
class RoundedHoverBorder extends DisposablePanel implements MouseListener {
    private PlotterSettings model;
    private boolean hovered;
    private boolean pressed;
    private Shape outline;
    private Stroke stroke;

    public RoundedHoverBorder(PlotterSettings model) {
        this.model = model;
        this.hovered = false;
        this.pressed = false;
        this.stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        // The hover and pressed states follow this panel's own mouse events.
        addMouseListener(this);
    }

    /**
     * Clicks do nothing here; subclasses act on them.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }

        this.stroke = null;
        this.outline = null;
        this.model = null;

        super.destroy();
    }

    public PlotterSettings getModel() {
        return model;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        final int offsetX = (pressed ? 1 : 0);
        final int offsetY = (pressed ? 1 : 0);

        // draw customized border
        paintBorder(g, offsetX, offsetY);
        paintOverlay(g, offsetX, offsetY);
    }

    /**
     * Hook for subclasses to paint on top of the border.
     */
    protected void paintOverlay(Graphics g, int offsetX, int offsetY) {
    }

    protected void paintBorder(Graphics g, int offsetX, int offsetY) {

        if (canClose()) {
            return;
        }

        final PlotterSettings native_ = this.model;

        if (native_ == null) {
            return;
        }

        Graphics2D g2D = (Graphics2D) g;

        // bound to component's dimension
        final int w = getWidth();
        final int h = getHeight();

        // The outline is built from the current size and reused until the size changes.
        if (outline == null || outline.getBounds2D().getWidth() != w - 1
                || outline.getBounds2D().getHeight() != h - 1) {
            outline = new RoundRectangle2D.Float(0, 0, w - 1, h - 1, 5, 5);
        }

        // keep old stroke
        final Stroke fStroke = g2D.getStroke();

        // customize stroke
        g2D.setStroke(this.stroke);

        // highlight background
        if (hovered) {
            g2D.setPaint(native_.getColor(ColorKey.ITEM_WHILE_MOUSE_OVER));
            g2D.fill(outline);
        }

        if (pressed) {
            // depressed border
            g2D.setPaint(native_.getColor(ColorKey.BORDER_WHILE_MOUSE_PRESSED));
            g2D.draw(outline);

            // translate border 
            final Shape clip = g2D.getClip();
            g2D.setClip(outline);

            g2D.setPaint(native_.getColor(ColorKey.BORDER));
            g2D.translate(offsetX, offsetY);
            g2D.draw(outline);
            // Translation and clip are undone so the caller's Graphics returns to its earlier
            // state.
            g2D.translate(-offsetX, -offsetY);
            g2D.setClip(clip);
        } else {
            // raised border
            g2D.setPaint(native_.getColor(ColorKey.BORDER));
            g2D.draw(outline);
        }

        // restore stroke
        g2D.setStroke(fStroke);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        hovered = true;

        e.consume();

        // refresh
        repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        hovered = false;
        // Leaving also clears pressed, so a press dragged out of the panel does not stay sunken.
        pressed = false;

        e.consume();

        // refresh
        repaint();
    }

    @Override
    public void mousePressed(MouseEvent e) {

        // need left button
        if (e.getButton() == MouseEvent.BUTTON1) {
            pressed = true;

            e.consume();

            // refresh
            repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {

        if (e.getButton() == MouseEvent.BUTTON1) {
            pressed = false;

            e.consume();

            // refresh
            repaint();
        }
    }
}
