/*
 * A colored panel that draws a ProgressBar over its whole area. addEntry sets the bar's value and
 * label and repaints, and the color setters forward to the bar.
 */
package CVS.chart.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.orderentry3.ProgressBar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class GaugePanel extends ComponentPanel
{
	private ProgressBar progress;
	
	public GaugePanel()
	{
		progress = new ProgressBar();
		
		this.moveBy( 100, 20 );
		
		this.setAccentColor( Color.WHITE );
		
		this.setBackground( new Color( 97, 129, 181 ) );
	
		this.setPaintColor( new Color( 141, 185, 235 ) );
	}	
	
	public void addEntry( double value, String label )
	{
		progress.setProgress( value, label );
		
		repaint();
	}
	
	public void paintComponent( Graphics g )
	{
		super.paintComponent( g );
		
		// The bar is drawn after the superclass paints the background, and it is stretched to the
		// panel's current width and height.
		progress.paint( (Graphics2D)g, this.getWidth(), this.getHeight() );
	}	
	
	public void setPaintColor( Color color )
	{		
		progress.setFillColor( color );
	}
	
	public void setBackground( Color color )
	{
		super.setBackground( color );
				
		// progress is null only if this runs before the constructor body assigns it, such as from
		// a superclass constructor.
		if( progress != null ){ progress.setBackgroundColor( color ); }
	}
	
	public void setAccentColor( Color color )
	{		
		progress.setTextColor( color );
	}
}
