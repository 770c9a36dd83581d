package CVS.ComponentsV2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * One-pixel bevel: highlight on top and left, shadow on bottom and right, with cut corners when
 * rounded.
 */
public  class ComponentBevelBorder extends AbstractBorder
{
	private boolean rounded;
	private Color highlightColor;
	private Color shadowColor;
  	private Insets insets;
  	
  	public ComponentBevelBorder()
	{
		this(false);
	}

  	public ComponentBevelBorder(boolean rounded)
  	{
		super();
		this.rounded = rounded;
		this.highlightColor = Color.white;
		this.shadowColor = Color.gray;
		this.insets = new Insets(1,1,1,1);
  	}
/**
 * Returns the border insets
 * @param c the component for which this border insets value applies 
 */
  	public Insets getBorderInsets(Component c)
  	{
		// The same Insets instance is returned every time, so a caller changing it changes this
		// border.
		return insets;
  	}
/**
 * Returns the border insets
 * @param c the component for which this border insets value applies 
 * @param w the reused Insets instance
 */
  	public Insets getBorderInsets(Component c,Insets w)
  	{
		// Must stay equal to the 1-pixel insets of the other overload.
		w.bottom = 1;
		w.right = 1;
		w.top = 1;
		w.left = 1;
		
		return w;
  	}
/**
 * Sets the shadow and highlight colors for the border.
 * @param shadowColor Color
 * @param highlightColor Color
 */
	public void setColors(Color shadowColor,Color highlightColor)
	{
    	this.shadowColor = shadowColor;
    	this.highlightColor = highlightColor;
  	}
  	
  	public Color getHighlightColor()
  	{
		return highlightColor;
  	}
  	
  	public Color getShadowColor()
  	{
		return shadowColor;
  	}
/**
 * Paint the border for the specified component
 * @param c the component for which this border is being painted 
 * @param g the paint graphics
 * @param x the X coordinate of the upper left corner of the border
 * @param y the Y coordinate of the upper left corner of the border
 * @param regionWidth the full width of the painted border.
 * @param regionHeight the full height of the painted border.
 */
  	public void paintBorder(Component c,Graphics g,int x,int y,int regionWidth, int regionHeight)
  	{
		super.paintBorder(c,g,x,y,regionWidth,regionHeight);
		
		Color oldColor = g.getColor();
		
		g.translate(x,y);
		
		if(rounded)
		{
			g.setColor(highlightColor);
			// Rounded edges stop 2 pixels short of each corner; e.g. a 20-wide border draws its
			// top edge from x=2 to x=17.
			g.drawLine(2,0,regionWidth - 3,0);
			g.drawLine(0,2,0,regionHeight - 3);
			// Diagonals close the top-left and bottom-right corners; the other two corners stay
			// open.
			g.drawLine(0,2,2,0);
			g.setColor(shadowColor);
			g.drawLine(2,regionHeight - 1,regionWidth - 3,regionHeight - 1);
			g.drawLine(regionWidth - 1,2,regionWidth - 1,regionHeight - 3);
			g.drawLine(regionWidth - 1,regionHeight - 3,regionWidth - 3,regionHeight - 1);
		}
		else
		{
			g.setColor(highlightColor);
			g.drawLine(0,0,regionWidth - 1,0);
			g.drawLine(0,0,0,regionHeight - 1);
			g.setColor(shadowColor);
			g.drawLine(0,regionHeight - 1,regionWidth - 1,regionHeight - 1);
			g.drawLine(regionWidth - 1,0,regionWidth - 1,regionHeight - 1);
		}
		// Translation and colour are undone so the caller gets g back as it was.
		g.translate(-x,-y);
		g.setColor(oldColor);
  	}
}
