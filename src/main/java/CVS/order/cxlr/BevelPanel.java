/*
 * Draws a two-pixel-high etched separator: a dark line over a light line, with both colors derived
 * from the panel's background.
 */
package CVS.order.cxlr;

import CVS.ComponentsV2.ComponentPanel;

import java.util.Objects;

class BevelPanel extends ComponentPanel{
    private java.awt.Color lightColor;
    private java.awt.Color shadowColor;
    final OrderPreviewPanel context;
    
    public BevelPanel(OrderPreviewPanel base){
        Objects.requireNonNull(base);
        context=base;
        setHeight2(2);
        //calculate bright highlight and dark shadow edge colors
        java.awt.Color color=getBackground();
        // The colors are computed once, here, so a later background change does not alter the
        // edges.
        lightColor=color.brighter();
        shadowColor=color.darker();
    }
    @Override
    public void paintComponent(java.awt.Graphics gfx){
        //show dark edge above light edge
        gfx.setColor(shadowColor);
        // The top row uses the shadow color and the row below it uses the highlight, shifted one
        // pixel right.
        gfx.drawLine(0,0,getWidth()-1,0);
        gfx.setColor(lightColor);
        gfx.drawLine(1,1,getWidth(),1);
    }
}
