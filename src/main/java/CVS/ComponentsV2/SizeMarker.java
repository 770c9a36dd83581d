/*
 * Draws a circular marker at a given top-left point, filled white and outlined black at half
 * opacity with antialiasing on. The graphics' composite is restored afterwards.
 */
package CVS.ComponentsV2;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import CVS.util.ErrorReporter;

/**
	Semi-transparent circular marker painted at a given location.
*/


public class SizeMarker
{
	/** Marker size in x. */
	
	private int							width;	
    	
	/** Marker size in y. */
		
    private int							height = 10;
    	
    /** Composite, semi-transparent alpha blending to draw the mark circle. */
    	
    private AlphaComposite				composite;
    
    public SizeMarker()
    {
		width = 10;
		// SRC_OVER at 0.5 blends each pixel half with what is already there.
		composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5F);
    }
    
    public int getMarkerWidth()
    {return width;}
    
    public int getMarkerHeight()
    {return height;}
    
    public void paintMarker(Graphics g0, int x0, int y0)
    {
    	try
    	{
    		Graphics2D g = (Graphics2D) g0;
			Composite alphaComposite = g.getComposite();
			g.setComposite(composite);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g0.setColor(Color.WHITE);
			// Equal width and height make the oval a circle; the outline reaches one pixel
			// further, so x0 of 20 spans 20 to 30.
			g0.fillOval(x0, y0, width, height);
			g0.setColor(Color.BLACK);
			g0.drawOval(x0, y0, width, height);
			// The earlier composite is put back, while the antialiasing hint below is set to its
			// default value.
			g.setComposite(alphaComposite);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
    	}
    	catch (Throwable t) 
    	{ErrorReporter.report(t, this.getClass(),"PL - paint the inmplied size marker");}
    }
}
