/*
 * Paints a two-pixel etched separator. The top row is a dark line and the row below is a light
 * line starting one pixel in. Both shades are derived from the panel's background.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Objects;

class ActionHandler  extends ComponentPanel
{
    private Color lightColor;
    private Color darkColor;     // Dark line color
    final CancelReplaceSimilarOrdersPreview owner;

    public ActionHandler(CancelReplaceSimilarOrdersPreview owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        setHeight2(2);

        // The shades are computed once here, so a later change of background does not re-shade the
        // lines.
        Color bg = getBackground();

        lightColor = bg.brighter();
        darkColor = bg.darker();
    }

    @Override
    public void paintComponent(Graphics g)
    {

        g.setColor(darkColor);
        g.drawLine(0, 0, getWidth() - 1, 0);

        g.setColor(lightColor);
        g.drawLine(1, 1, getWidth(), 1);
    }
}
