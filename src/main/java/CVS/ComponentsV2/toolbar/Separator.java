/*
 * Paints a thin vertical groove, a light line beside a dark line, centred in the component. Its
 * colours are shades of the background, taken once at construction.
 */
package CVS.ComponentsV2.toolbar;

import java.awt.Color;
import java.awt.Graphics;

class Separator extends ToolSeparator {
    
    //fields
    private Color lightColor;    
    private Color darkColor;    
    
    //methods
    public Separator() {
        super();
        setWidth2(5);
        lightColor = getBackground().brighter();
        darkColor = getBackground().darker();
    }//end of constructor
    
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        int width = getWidth();
        int height = getHeight()-2;
        // For width 5, 5>>1 is 2, so the shift is 1 and the lines fall at x=1 and x=2; the later
        // translate undoes the shift exactly.
        g.translate((width>>1)-1, 0);
        g.setColor(lightColor);
        g.drawLine(0, 1, 0, height);
        g.drawLine(0, 1, 0, 1);
        g.setColor(darkColor);
        g.drawLine(1, 1, 1, height);
        g.drawLine(1, height, 0, height);
        g.translate(1-(width>>1), 0);
    }//end of paintComponent(..) 
    
}//end of class Separator
