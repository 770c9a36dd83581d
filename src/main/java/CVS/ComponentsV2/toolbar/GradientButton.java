/*
 * Paints a toolbar button with a custom rounded background, then lets the superclass paint its
 * content on top. The background is either a vertical gradient or a flat colour, both derived from
 * the disabled-text colour. The selected state changes the colours, and the gradient flag set by
 * setGradient is read on every paint.
 */
package CVS.ComponentsV2.toolbar;

import CVS.ComponentsV2.buttons.ActionButtonBase;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

/**
 * A toolbar button with gradient capabilities.
 */
public class GradientButton extends ActionButtonBase {

    /**
     * Read on every paint; changing it through setGradient does not itself request a repaint.
     */
    private boolean gradient;

    public GradientButton(String text, String actionCommand) {
        super(text, actionCommand);
    }

    public GradientButton(String text) {
        super(text);
    }

    @Override
    public void paintComponent(Graphics g) {
        try {
            // A non-opaque button skips the custom background entirely and paints only what the
            // superclass paints.
            if (!isOpaque()) {
                super.paintComponent(g);
                return;
            }
            Graphics2D g2 = (Graphics2D)g;
            
            RenderingHintsCache tmp = RenderingHintsCache.getInstance();
            // The current hints are saved here and restored at the end, so the desktop hints set
            // next do not stay on the Graphics after this paint.
            Map oldHints = tmp.getHints(g2);
            tmp.setHints(g2, tmp.getDesktopHints());
            
            int width = getWidth();
            int height = getHeight();
            
            g2.setPaint(getBackground());
            g2.fillRect(0, 0, width, height);

            if (gradient) {
                Color color1 = getDisabledTextColor();
                Color color2 = Color.BLACK;
                if (isSelectedState()) {

                    getBackgroundColor();
                    color1 = Color.WHITE;
                }

                Color c1;
                Color c2;

                // A light colour becomes the bottom of the gradient under a three-times-darkened
                // white top. A dark colour runs from itself at the top to its own
                // three-times-darkened shade at the bottom. A selected button uses white, so it
                // always takes the light branch.
                if (ColorUtil.isLight(color1)) {
                    c1 = color1;
                    c2 = Color.WHITE.darker().darker().darker();
                } else {
                    c1 = color1.darker().darker().darker();
                    c2 = color1;
                }
                g2.setPaint(new GradientPaint(0,0, c2, 0, height, c1));
            }
            else if (isSelectedState()) {
                Color selColor = getDisabledTextColor();
                if (ColorUtil.isLight(selColor)) {
                    selColor = selColor.brighter();
                }
                else {
                    selColor = selColor.darker();
                }
                g2.setPaint(selColor);
            }
            else {
                g2.setPaint(getDisabledTextColor());
            }
            g2.fillRoundRect(0, 0, width, height, 3, 3);

            // The opaque flag is cleared only while the superclass paints and is set back
            // afterwards, so the next repaint takes this custom path again instead of the early
            // return.
            setOpaque(false);
            
            super.paintComponent(g);
            
            setOpaque(true);
            
            tmp.setHints(g2, oldHints);
        }
        catch(Throwable t) {}
    }
    
    public void setGradient(boolean value) {
        gradient = value;
    }
    
}//end of class GradientButton
