package CVS.chart.ui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Content pane of a TooltipWindow: paints the window's lines.
 */
class TooltipContent extends JPanel
{
	private TooltipWindow window;
	
	TooltipContent( TooltipWindow window )
	{
		this.window = window;
	}
	
	@Override
	protected void paintComponent( Graphics g )
	{
		// After dispose the panel paints nothing.
		if( window != null )
		{
			window.paintLines( g );
		}
	}
	
	/** Sets the preferred size to the measured text size. */
	public void setContentSize( int width, int height )
	{
		setPreferredSize( new Dimension( width, height ) );
		setSize( width, height );
	}
	
	public void dispose()
	{
		window = null;
	}
}
