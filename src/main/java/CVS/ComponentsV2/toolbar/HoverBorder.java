/*
 * Paints a sunken outline for a HoverBorderButton, which sets it as the border on mouse press.
 * Colors are read from the owner's shadowColor and highlightColor at each paint, so changing them
 * affects the next repaint.
 */
package CVS.ComponentsV2.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.border.AbstractBorder;

/**
 *   Sunken border outline for pressed tool buttons
 */

class HoverBorder extends AbstractBorder {

    //Our insets
    private Insets insets = new Insets(1,1, 1, 1);
    
    //Our associated button
    final HoverBorderButton owner;
    
    HoverBorder(HoverBorderButton b) {
        //Reference
        this.owner = Objects.requireNonNull(b);
    }        
    
    /**
     *  Returns the insets for the border.
     */
    @Override
    public Insets getBorderInsets(Component c) {
        return insets;
    }
    
    /**
     *  Reinitializes the <code>insets</code> parameter
     *  with this Border's current Insets.
     */
    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Fills the caller's Insets with 1 on every side, matching the one-argument form without
        // handing out the shared field.
        insets.bottom = 1;
        insets.right = 1;
        insets.top = 1;
        insets.left = 1;
        return insets;
    }             
    
      @Override
    public void paintBorder(Component c, Graphics g, int x, int y,
                            int w, int h) {
        super.paintBorder(c, g, x, y, w, h);
        Color oldColor = g.getColor();
        g.translate(x, y);
        
        // Shadow color on the top and left edges, two lines each, with the inner line shortened so
        // it stays inside the outer one.
        g.setColor(owner.shadowColor);
        g.drawLine(x, y, x+w-1, y);
        g.drawLine(x+1, y+1, x+w-3, y+1);
        g.drawLine(x, y, x, y+h-1);
        g.drawLine(x+1, y+1, x+1, y+h-3);

        
        // Highlight on the right and bottom edges; drawn after the shadow, it overwrites the
        // top-right and bottom-left corner pixels.
        g.setColor(owner.highlightColor);
        g.drawLine(x+w-1, y, x+w-1, y+h-1);
        g.drawLine(x+w-2, y+1, x+w-2, y+h-2);
        g.drawLine(x+w-1, y+h-1, x, y+h-1);
        g.drawLine(x+w-2, y+h-2, x+1, y+h-2);
        
        // Undo the translate and restore the color so later painting with the same Graphics is
        // unaffected.
        g.translate(-x, -y);
        g.setColor(oldColor);
    }
    
    
}
