/*
 * Paints a component by filling an outline shape, built to the component's full size, in its
 * background colour with antialiasing, in place of the plain rectangular background fill. The
 * graphics colour is restored and antialiasing switched off before the normal paint call.
 */
package CVS.ComponentsV2.q;

import CVS.ComponentsV2.shapes.OutlineShape;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

class BubbleUI extends ComponentUI{
	
	private final OutlineShape shape;
	
	public BubbleUI(OutlineShape shape){
		this.shape = shape;
	}

	public void update(Graphics g, JComponent c){
    	Color color = g.getColor();
    	g.setColor(c.getBackground());
    	Graphics2D g2 = (Graphics2D) g;
    	g2.setRenderingHint(
          RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON
    	);

    	// The path is rebuilt on every update so it follows the current size.
    	shape.buildPath(0, 0, c.getWidth(), c.getHeight());
    	g2.fill(shape.getPath());
    	g2.setRenderingHint(
      RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_OFF
	);
	g.setColor(color);
		paint(g, c);
    }
}
