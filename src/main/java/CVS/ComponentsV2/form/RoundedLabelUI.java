/*
 * Label UI that paints the label background as a Shape2 for a given placement and installs that
 * shape's handle as the label border. The shape is resized to the label on every paint, and text
 * is drawn 4 pixels to the right of where BasicLabelUI would place it.
 */
package CVS.ComponentsV2.form;

import CVS.ComponentsV2.shapes2.Placement;
import CVS.ComponentsV2.shapes2.Shape2;
import CVS.ComponentsV2.shapes2.ShapeFactory;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

class RoundedLabelUI extends BasicLabelUI
{
    private final Shape2 shape;

    public RoundedLabelUI(Placement placement)
    {
        this.shape=ShapeFactory.createShape(placement,3,3);
    }

    @Override
    public void installUI(JComponent c)
    {
        super.installUI(c);
        // Installing the UI replaces any border already set on the label.
        c.setBorder(shape.getHandle());
    }

    @Override
    public void update(Graphics g, JComponent c)
    {
        final Color previous=g.getColor();
        g.setColor(c.getBackground());
        final Graphics2D g2=(Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        // Bounds are reset on each paint so the shape follows the label's current size.
        shape.setBounds(0,0,c.getWidth(),c.getHeight());
        g2.fill(shape.getPath());
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setColor(previous);
        paint(g, c);
    }

    @Override
    protected String layoutCL(JLabel label, FontMetrics fontMetrics, String text, Icon icon, Rectangle viewR, Rectangle iconR, Rectangle textR)
    {
        final String k=super.layoutCL(label, fontMetrics, text, icon, viewR, iconR, textR);
        // Only the text rectangle moves; if the base layout puts the text at x=10 it is drawn at
        // 14, while the icon stays in place.
        textR.x+=4;
        return k;
    }
}
