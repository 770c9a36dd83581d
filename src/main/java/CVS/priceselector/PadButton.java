package CVS.priceselector;

import CVS.ComponentsV2.ColorUtils;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.collections.ObjectList;
import CVS.order.Side;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.util.Map;

/**
 * A buy/sell button for the price ladder
 */
class PadButton extends TransparentPanel {

    private Side side;                                  // the side of the button
    private String label;                               // the label to display
    private Color fillColor;                            // the fill color
    private Color textColor;                            // the text color
    private Color pressedColor;                         // the outline color
    private Color highlightColor;                       // hovering
    private GeneralPath shape;                          // the shape of the button
    private Dimension labelSize;                        // pre-calculated label size
    private boolean highlighted;                        // true if the button is highlighted

    // mouse
    private PadButtonMouseHandler mouseHandler;

    // event listeners
    private ObjectList buttonListeners;                 // List<PadButtonListener>

    /**
     * Create a new button
     */
    public PadButton(Side side, SelectorConfig config) {
        this.side = side;

        // init the listener list
        this.buttonListeners = new ObjectList(1);

        // set the layout for the button
        this.label = (side == Side.BUY) ? "B" : "S";
        if (side == Side.BUY) {
            this.textColor = ThemeColors.ON_STEEL_TEXT;
            this.fillColor = ThemeColors.STEEL_BLUE;
            this.highlightColor = ColorUtils.lighten(ThemeColors.STEEL_BLUE);
        }
        else {
            this.textColor = ThemeColors.ON_SOFT_RED_TEXT;
            this.fillColor = ThemeColors.SOFT_RED;
            this.highlightColor = ColorUtils.lighten(ThemeColors.SOFT_RED);
        }
        // This darker fill colour is used as the outline when painting.
        this.pressedColor = this.fillColor.darker();

        this.shape = new GeneralPath();

        // set the size
        Font buttonFont = config.getFont();
        this.setFont(buttonFont);
        // The label is measured once here and reused for sizing and painting. If measuring fails,
        // the size falls back to 0x0.
        this.labelSize = this.measureText(buttonFont, this.label);
        this.setSize2(this.computeButtonSize(this.labelSize));

        // init the mouse handler
        this.mouseHandler = new PadButtonMouseHandler(this);
        this.addMouseListener(this.mouseHandler);
    }

    /**
     * Release the button
     */
    @Override
    public void destroy() {
        if (this.canClose()) {
            return;
        }

        // mouse
        this.removeMouseListener(this.mouseHandler);

        this.buttonListeners.release();

        // parent
        super.destroy();
    }

    /**
     * Get the dimension for a particular string
     */
    private Dimension measureText(Font font, String text) {
        Dimension size = new Dimension(0, 0);
        try {
            // get the external graphics
            Graphics g = this.getGraphics();
            RenderingHintsCache cache = RenderingHintsCache.getInstance();
            Dimension textSize = cache.getStringSize((Graphics2D) g, font, text);

            size.setSize(textSize.width, textSize.height);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Price Selector - determine text size");
        }

        return size;
    }

    /**
     * Compute the button size
     */
    private Dimension computeButtonSize(Dimension maxLabelSize) {
        // the button is twice the size as the bounding box for the label
        Dimension size = new Dimension(0, 0);
        try {
            // The button is a square twice the larger label dimension. The size is padded so the
            // label can be centred with equal margins.
            int w = Math.max(maxLabelSize.width, maxLabelSize.height);
            int h = w;

            w <<= 1;
            h <<= 1;

            // ensure that the offsets are even numbers
            if ((w - maxLabelSize.width) % 2 == 1) {
                ++w;
            }
            if ((h - maxLabelSize.height) % 2 == 1) {
                ++h;
            }

            // set the size
            size.setSize(w, h);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Price Selector - determine button size");
        }

        return size;
    }


    /**
     * Add a button listener
     */
    public void addListener(PadButtonListener listener) {
        this.buttonListeners.add(listener);
    }

    /**
     * Remove a button listener
     */
    public void removeListener(PadButtonListener listener) {
        this.buttonListeners.removeIdentity(listener);
    }


    /**
     * The button has been clicked
     */
    final void fireClicked() {
        // notify listeners
        try {
            for (int i = 0; i < this.buttonListeners.size(); ++i) {
                PadButtonListener listener = (PadButtonListener) this.buttonListeners.get(i);
                // Listeners only receive the button's side, not the button itself.
                listener.onPadClicked(this.side);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Price Selector - pad button - notify listeners");
        }
    }

    /**
     * Highlight the button
     */
    final void highlight() {
        this.highlighted = true;
        this.repaint();
    }

    /**
     * Unhighlight a button
     */
    final void unhighlight() {
        this.highlighted = false;
        this.repaint();
    }

    /**
     * Paint the button
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        // get the button bounds
        final int xMin = 0;
        final int yMin = 0;
        // The right and bottom edges are at size minus one, so the outline stays inside the
        // component.
        final int xMax = this.getWidth() - 1;
        final int yMax = this.getHeight() - 1;

        // calculate the path for the button
        final float reducedDim = 3;
        // Rounded corners of radius 3. About 0.879 is the 45-degree point of that arc, used as the
        // curve control point.
        final double reducedDim1 = reducedDim * (1.0 - 1.0 / Math.sqrt(2.0));
        this.shape.reset();
        this.shape.moveTo(xMin, reducedDim);
        this.shape.curveTo(xMin, reducedDim, reducedDim1, reducedDim1, reducedDim, yMin);
        this.shape.lineTo(xMax - reducedDim, yMin);
        this.shape.curveTo(xMax - reducedDim, yMin, xMax - reducedDim1, reducedDim1, xMax, reducedDim);
        this.shape.lineTo(xMax, yMax - reducedDim);
        this.shape.curveTo(xMax, yMax - reducedDim, xMax - reducedDim1, yMax - reducedDim1, xMax - reducedDim, yMax);
        this.shape.lineTo(reducedDim, yMax);
        this.shape.curveTo(reducedDim, yMax, reducedDim1, yMax - reducedDim1, xMin, yMax - reducedDim);
        this.shape.lineTo(xMin, reducedDim);
        this.shape.closePath();

        // paint the shape with the fill color
        Graphics2D g2d = (Graphics2D) g;

        // The hover highlight replaces the fill colour only. The outline colour does not change.
        Paint fillPaint = (this.highlighted) ? this.highlightColor : this.fillColor;
        g2d.setPaint(fillPaint);
        g2d.fill(this.shape);

        // draw the shape with antialiasing
        g2d.setPaint(this.pressedColor);

        // Antialiasing is switched on for the outline only. The previous hint is restored so later
        // painting is unaffected.
        Object oldHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.draw(this.shape);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);

        try {
            RenderingHintsCache cache = RenderingHintsCache.getInstance();
            
            // determine the draw point for the shape
            int yPoint = yMax + (this.labelSize.height + 1) >> 1;
            int xPoint = xMax - (this.labelSize.width + 1) >> 1;
            
            // draw the label with anti-aliasing
            Map<Object, Object> renderingHints = cache.getHints(g2d);
            // The caller's hints are saved and put back after the label is drawn.
            cache.setHints(g2d, cache.getDesktopHints());
            g2d.setPaint(this.textColor);
            g2d.drawString(this.label, xPoint, yPoint);
            cache.setHints(g2d, renderingHints);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Price Selector - paint button");
        }
    }
}
