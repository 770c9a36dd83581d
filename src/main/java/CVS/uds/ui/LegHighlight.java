/*
 * Keeps a leg row's highlight state and paints it. Selected and hovered never hold together, and
 * each state or side change recomputes the fill colour: light blue for BUY, light red for SELL. A
 * selected row gets a half-transparent fill, and a hovered row gets an opaque fill with a black
 * outline.
 */
package CVS.uds.ui;

import CVS.LifecycleObject;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;

class LegHighlight extends LifecycleObject {
    
    private boolean hovered;
    private boolean selected;
    private Color fillColor;
    
    /**
     * Starts as BUY, so a highlight shown before any setSide call uses the blue tint.
     */
    private LegSide side = LegSide.BUY;
    
    public LegHighlight() {}
    
    @Override
    public void release() {
        if (isReleased())
            return;
        
        super.release();
    }
    
    public void reset() {
        hovered = false;
        selected = false;
        
        refreshColor();
    }
    
    public void markSelected() {
        selected = true;
        hovered = false;
        
        refreshColor();
    }
    
    public void markHovered() {
        selected = false;
        hovered = true;
        
        refreshColor();
    }
    
    public void setSide(LegSide side2) {
        side = side2;
        refreshColor();
    }
    
    private void refreshColor() {
        // The colour is cleared first, so with neither flag set, or with a side that is neither
        // BUY nor SELL, it stays null.
        fillColor = null;
        if (selected || hovered) {
            if (side == LegSide.BUY) {
                fillColor = new Color(0xbb,0xdd,0xff);
            }
            else if (side == LegSide.SELL) {
                fillColor = new Color(0xff,0xcc,0xcc);
            }
        }
    }
    
    public void paintHighlight(Graphics g,int width,int height) {
        if (selected) {
            Graphics2D g2 = (Graphics2D)g;
            // The original composite is restored afterwards so that later painting on the same
            // Graphics is not half transparent.
            Composite origComp = g2.getComposite();

            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f));
            g2.setPaint(fillColor);
            g2.fillRect(0,0,width,height);

            g2.setComposite(origComp);
        }
        else if (hovered) {
            g.setColor(fillColor);
            g.fillRect(0,0,width,height);
            
            g.setColor(Color.BLACK);
            // width-1 and height-1 keep the one-pixel outline's right and bottom edges inside the
            // area; a 40x20 row is outlined from 0,0 to 39,19.
            g.drawRect(0,0,width-1,height-1);
        }
    }
}
