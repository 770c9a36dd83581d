/*
 * Component UI that fills the component's bounds with its background colour as a rounded
 * rectangle, then runs normal painting on top.
 */
package CVS.ComponentsV2.form;

import CVS.ComponentsV2.shapes.OutlineShape;
import CVS.ComponentsV2.shapes.RoundedRectangleShape;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

class RoundedBackgroundUI extends ComponentUI
{
    private final OutlineShape shape;

    public RoundedBackgroundUI()
    {
        this.shape=new RoundedRectangleShape(3.0,3.0);
    }

    @Override
    public void update(Graphics g, JComponent c)
    {
        // The previous colour is saved and put back so painting after this fill keeps it.
        final Color previous=g.getColor();
        g.setColor(c.getBackground());
        final Graphics2D g2=(Graphics2D)g;
        // Antialiasing is switched on only for the fill and set off afterwards.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        // The path is rebuilt from the current size on each paint, so resizing is followed.
        shape.buildPath(0,0,c.getWidth(),c.getHeight());
        g2.fill(shape.getPath());
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setColor(previous);
        // Normal painting comes after the fill so content sits on the background.
        paint(g, c);
    }
}
