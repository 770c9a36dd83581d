/*
 * Minimize-button model for a 17 by 17 frame button: paints one horizontal bar in the given color,
 * at double size with anti-aliasing while setLarge(true) is in effect.
 */
package CVS.workspace;

import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

class IconifyIcon implements FrameButtonModel {

    private boolean selected;

    @Override
    public String getName() {
        return "int_frame_iconify";
    }

    @Override
    public String getTooltip() {
        return Messages.getMessage("General", "Minimize");
    }

    @Override
    public int getWidth() {
        return 17;
    }

    @Override
    public int getHeight() {
        return 17;
    }

    @Override
    public void paintIcon(Graphics g, Color color) {
        boolean large = selected;

        Graphics2D g2d = (Graphics2D) g;
       
        // save graphics context
        AffineTransform oldTransform = g2d.getTransform();
        Object oldAliasingHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
       
        if(large) {
            g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            // The translate is applied before the scale, so each point is scaled first and then
            // shifted: the 8x2 bar at (5,10) lands at (7,20) and is 16x4.
            g2d.transform(AffineTransform.getTranslateInstance(-3,0));
            g2d.transform( AffineTransform.getScaleInstance( 2 , 2 ));
        }
        
        g2d.setColor(color);
        g2d.fillRect(5, 10, 8, 2);
       
        // Only the large branch changed the context, so only it restores the saved hint and
        // transform.
        if(large) {
            // restore graphics context
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAliasingHint);
            g2d.setTransform(oldTransform);
        }
    }

    @Override
    public void setLarge(boolean large) {
        selected = large;
    }

}
