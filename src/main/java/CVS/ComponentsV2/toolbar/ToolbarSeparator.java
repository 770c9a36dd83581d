/*
 * Draws a toolbar separator as two narrow grooves around the component's horizontal center, each
 * made of a light left line and a dark right and bottom line, and turns toggle requests into a
 * customize event. The two colors are taken from the background once, at construction, so a later
 * background change does not alter them.
 */
package CVS.ComponentsV2.toolbar;

import java.awt.Color;
import java.awt.Graphics;

public class ToolbarSeparator extends ToolSeparator {
    private Color lightColor;
    private Color shadowColor;
	
	public ToolbarSeparator() {
		super();
        
		// A width of 8 gives both 2 px grooves room around the center at x=4.
		setWidth2(8);

		lightColor = getBackground().brighter();
        shadowColor = getBackground().darker();

        setOpaque(false);
	}
	
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        int w = this.getWidth();
        int h = this.getHeight() - 2;

        // Shift the origin so the first groove starts 2 px left of center and the second 1 px
        // right of it; with width 8 they start at x=2 and x=5. Each translate is undone before the
        // next, so both offsets are measured from the original origin.
        g.translate((w >> 1) - 2, 0);
        g.setColor(lightColor);
        g.drawLine(0, 1, 0, h);
        g.drawLine(0, 1, 0, 1);
        g.setColor(shadowColor);
        g.drawLine(1, 1, 1, h);
        g.drawLine(1, h, 0, h);
        g.translate(2 - (w >> 1), 0);
        
        g.translate((w >> 1) + 1, 0);
       	g.setColor(lightColor);
        g.drawLine(0, 1, 0, h);
        g.drawLine(0, 1, 0, 1);
        g.setColor(shadowColor);
        g.drawLine(1, 1, 1, h);
        g.drawLine(1, h, 0, h);
        g.translate(- (w >> 1) - 1, 0);
    }

    @Override
    protected void toggleExpanded() {
        this.fireCustomize();
    }
}
