package CVS.wizard;

import CVS.ComponentsV2.PopupContent;
import CVS.collections.ObjectListView;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

/**
 * The window in which the various screens of the wizard are displayed,
 * one at a time.
 */
class WizardContainer extends PopupContent
{

	/** The innner panel list */
	private ObjectListView screens;

	/**
	 * Names kept in the order first visited. goNext never adds a duplicate.
	 */
	private Vector visitedNames = new Vector();

	private boolean skipOrderEntry;

	/** The step listener that is added to every screen. */
	private ColorRule listener;

	/**
	 * Creates a configuration window, using the specified panels as
	 * the content for the window.
	 * @param screens the list of wizard screens
	 */
	public WizardContainer(String title, ObjectListView screens, boolean skipOrdEntry )
	{
		// The popup is sized to the largest preferred width and the largest preferred height,
		// which may come from different screens. For example, 400x300 and 500x250 give 500x300.
		setTitle( title );
		this.screens = screens;
		this.skipOrderEntry = skipOrdEntry;
		int maxW = 0, maxH = 0;
		listener = new ColorRule( this );
		for( int i = 0; i < screens.size(); ++i )
		{
			WizardScreen pnl = (WizardScreen) screens.get( i );
			pnl.addStep( listener );
			int pX = pnl.getPreferredSize().width;
			int pY = pnl.getPreferredSize().height;
			if( maxW < pX )
				maxW = pX;
			if( maxH < pY )
				maxH = pY;
		}
		setPreferredSize( new Dimension( maxW, maxH ));
		// With no screens the size stays 0x0 and nothing is shown.
		if( screens.size() > 0 )
			showScreen( (WizardScreen) screens.first() );
	}

	@Override
	public void dispose()
	{
		if (canClose())
			return;
		for( int i = 0; i < screens.size(); ++i )
			( (WizardScreen) screens.get( i ) ).removeStep( listener );
		screens = null;
		super.dispose();
	}

	/**
	 * Shows the window and waits until it is no longer visible.
	 */
	@Override
	public void show()
	{
		super.show();
		try
		{
			// Blocks the caller by polling every 100 ms. Any throwable, including an interrupt,
			// ends the wait silently.
			while( isPopupVisible() )
				Thread.sleep( 100 );
		}
		catch (Throwable e )
		{
		}
	}

	/**
	 * Displays the specified wizard screen.
	 */
	final void
	showScreen( WizardScreen pnl )
	{
		// Replaces the whole content with the new screen, and the window title follows that
		// screen.
		removeAll();
		setLayout( new BorderLayout() );
		add( pnl, BorderLayout.CENTER );
		revalidate();
		updateUI();
		repaint();
		setTitle( pnl.getTitle() );
	}

	/**
	 * Returns a vector containing the names of the panels visited by
	 * the user.
	 * @return the names of the visited panels
	 */
	public Vector getVisitedNames()
	{
		// Returns the live vector, so callers see later changes.
		return visitedNames;
	}

	/**
	 * Removes the screen from the visited names and shows the screen after it,
	 * or closes the dialog if there is none or the screen is not one
	 * that continues the flow.
	 */
	final void
	navigateTo( String pnlName )
	{
		if (visitedNames.contains(pnlName))
			visitedNames.remove(pnlName);
		// Only "Infoline" and "Order Entry" continue the flow. Any other name closes the dialog.
		if( !pnlName.equals("Infoline") && !pnlName.equals("Order Entry"))
		{
			requestClose();
			return;
		}
		else if( skipOrderEntry && pnlName.equals("Order Entry"))
		{
			requestClose();
			return;
		}
		int index = -1;
		// The first screen with a matching name wins.
		if( screens != null )
			for( int i = 0; i < screens.size(); ++i )
				if( ( (WizardScreen) screens.get( i )).getScreenName().equals( pnlName ))
				{
					index = i;
					break;
				}
		if( index >= 0 ) index += 1;
		WizardScreen screen = screens != null ? (WizardScreen) screens.get( index ) : null;
		if( screen != null )
			SwingUtils.invokeLater( new ShowScreenTask( this, screen ));
		else
			requestClose();
		return;
	}

	/**
	 * Records the screen as visited and shows the screen after it,
	 * or closes the dialog if there is none.
	 */
	final void goNext( String name )
	{
		// Added only once, so revisiting a screen keeps its first position.
		if (!visitedNames.contains(name))
			visitedNames.add(name);

		int index = -1;
		if( screens != null )
			for( int i = 0; i < screens.size(); ++i )
				if( ( (WizardScreen) screens.get( i )).getScreenName().equals( name ))
				{
					index = i;
					break;
				}
		if( index >= 0 ) index += 1;
		WizardScreen screen = screens != null ? (WizardScreen) screens.get( index ) : null;
		if( screen != null )
			SwingUtils.invokeLater( new ShowScreenTask( this, screen ));
		else
			requestClose();
	}

	/**
	 * Shows the screen before the named one, or closes the dialog if
	 * there is no screen to show.
	 */
	final void goPrevious( String name )
	{
		int index = -1;
		if( screens != null )
			for( int i = 0; i < screens.size(); ++i )
				if( ( (WizardScreen) screens.get( i )).getScreenName().equals( name ))
				{
					index = i;
					break;
				}
		// On the first screen the index stays 0, so that same screen is shown again.
		if( index > 0 ) index -= 1;
		WizardScreen screen = screens != null ? (WizardScreen) screens.get( index ) : null;
		if( screen != null )
			SwingUtils.invokeLater( new ShowScreenTask( this, screen ));
		else
			requestClose();
	}
}
