/*
 * Draws a 10x10 pixel filled circle in one plot color with a black outline, shown beside an
 * indicator name. It holds the owning panel, which must not be null.
 */
package CVS.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Objects;

import javax.swing.JPanel;

/**
 * This class creates the colored icon in the indicator bar.
 */
class ColorSwatch2 extends JPanel
{
	final IndicatorPanel owner;
    private Color color;
    
    ColorSwatch2(IndicatorPanel owner, Color c)
    {
    	this.owner = Objects.requireNonNull(owner);
        this.color = c;
        
        Dimension minSize = new Dimension(10, 10);
        
        this.setMinimumSize(minSize);
        this.setMaximumSize(minSize);
        this.setPreferredSize(minSize);
    }
    
    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        g.setColor(color);
        // Using width and height minus one keeps the right and bottom edge of the fill and the
        // outline inside the component, because drawOval covers one extra pixel in each direction.
        g.fillOval(0, 0, this.getWidth() - 1, this.getHeight() - 1);
        g.setColor(Color.BLACK);
        g.drawOval(0, 0, this.getWidth() - 1, this.getHeight() - 1);
    }
}
