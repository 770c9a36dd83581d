package CVS.glasspane;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

// Glass pane that paints a translucent white haze over its bounds
abstract class AbstractGlassPane extends ComponentPanel
{
	// Color of the overlay
	public static final Color OVERLAY_COLOR = new Color( 1f, 1f, 1f, 0.5f );

	// Id for easy recognition
	private String name;

	// Parent component
	private Component parent;


	//
	// >> PUBLIC
	//

	// Creates an overlay glass pane
	public AbstractGlassPane( String name, Component parent )
	{
		this.name = name;
		this.parent = parent;
	}


	//
	// >> OVERRIDEN
	//

	// On paint, fill the pane with the translucent overlay color
	@Override
	public void paintComponent( Graphics g )
	{
		// Parent painting comes first so the haze is drawn on top of it.
		super.paintComponent( g );

		try
		{
			// Cast to Graphics2D.
			Graphics2D g2D = (Graphics2D)g;

			// Calculate bounds.
			Rectangle bounds = getBounds();

			// Fill the pane with the overlay color.
			g2D.setColor( OVERLAY_COLOR );
			// White at 50% alpha lightens whatever is underneath while keeping it visible.
			g2D.fillRect( bounds.x, bounds.y, bounds.width, bounds.height );
		}
		catch (Throwable t)
		{
			// Paint failures are reported instead of propagating into the Swing paint cycle.
			ErrorReporter.report( t, getClass(), "Failed to paint glass pane" );
		}
	}
}
