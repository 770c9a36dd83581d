package CVS.glasspane;

import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

// Glass pane panel loaded with a logo panel centered horizontally
class LogoGlassPane extends AbstractGlassPane
{
	// The logo to display
	private Logo logo;

	// The top panel
	private JPanel logoPanel;


	//
	// >> PUBLIC
	//

	// Creates a new glass pane showing the given logo
	public LogoGlassPane( Component parent, Logo logo )
	{
		// logo must not be null; its id names the pane.
		super( logo.getId(), parent );

		this.logo = logo;

		buildPanel( logo );
	}


	//
	// >> PRIVATE
	//

	// Creates the glass pane panel
	private void buildPanel( Logo logo )
	{
		try
		{
			// Create the panel
			logoPanel = logo.createPanel();

			// Make the pane itself transparent
			setOpaque( false );

			// Create a glue on each side of the logo.
			setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
			// Glue on both sides keeps the logo panel centered horizontally.
			add( Box.createHorizontalGlue() );
			add( logoPanel );
			add( Box.createHorizontalGlue() );
		}
		catch (Throwable t)
		{
			ErrorReporter.report( t, getClass(), "Failed to build qst glass pane " + logo );
		}
	}


	//
	// >> PACKAGE
	//

	// Rebuilds the panel to reflect the current logo
	final void rebuild()
	{
		// Make sure this is called from the event dispatch thread
		if (SwingUtils.isOnEventThread() == false)
		{
			// Off the event thread, the rebuild is re-queued on it; setLogo has already stored the
			// new logo, so the task builds with it.
			SwingUtils.invokeLater( new RebuildTask( this ) );
			return;
		}

		try
		{
			// Without removeAll, the old panel and glue would stay alongside the new ones.
			removeAll();
			buildPanel( logo );
			revalidate();
			repaint();
		}
		catch (Throwable t)
		{
			ErrorReporter.report( t, getClass(), "PL - rebuild logo glass pane" );
		}
	}


	//
	// >> PUBLIC
	//

	// Updates the current logo with the new given logo
	public void setLogo( Logo l )
	{
		logo = l;

		rebuild();
	}
}
