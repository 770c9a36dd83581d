package CVS.glasspane;

import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.contract.ExchangesData;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.WorkspacesFrame;

import java.awt.Component;

import javax.swing.ImageIcon;

// Manages the loading panes for the application
public class SplashManager extends LifecycleObject
{
	// The owning frame
	private WorkspacesFrame frame;

	// The list of logos to display
	private ObjectList logos;

	// The index of the last logo shown
	private int shownLogos;

	// Glass pane used to display the logos
	private LogoGlassPane glassPane;

	// Saved glass pane
	private Component savedGlassPane;

	// Executor of the logo actions
	private ActionExecutor animator;


	//
	// >> PUBLIC
	//

	// Creates a new SplashManager linked to the given frame
	public SplashManager( WorkspacesFrame owner )
	{
		frame = owner;
		logos = new ObjectList( 3 );
	}


	//
	// >> OVERRIDEN
	//

	// Releases the resources held by this SplashManager
	@Override
	public void release()
	{
		// Release runs at most once.
		if (isReleased2()) return;

		// hideLogo reads logos and frame, so it must run before they are released and cleared.
		hideLogo();
		logos.release();
		frame = null;

		super.release();
	}


	//
	// >> PUBLIC
	//

	// Displays the splash screen to the user
	public void showLogo()
	{
		try
		{
			// Remove previous panel
			removeGlassPane();
			// Only one animator may run; the previous one is released before a new one is built.
			if (animator != null)
			{
				animator.postRelease();
				animator = null;
			}

			// SGX market data logo
			if (canDisplay( "SGX" ) == true)
			{
				ImageIcon idm = ExchangesData.getInstance().getExchangeIcon( "SGX" );
				TextIconLogo l = new TextIconLogo( "SGX", IconLoader.loadIcon( "QST glasspane splash" ), idm, 
				                                   Messages.getMessage( "General", "id_market_data_for_sgx_provided_by" ), Alignment.CENTER );
				logos.add( l );
			}

			// Euronext market data logo
			if (canDisplay( "ENEXT-COMDTY" ) == true)
			{
				ImageIcon idm = ExchangesData.getInstance().getExchangeIcon( "ENEXT-COMDTY" );
				TextIconLogo l = new TextIconLogo( "Euronext", IconLoader.loadIcon( "QST glasspane splash" ), idm, 
				                                   Messages.getMessage( "General", "id_market_data_for_euronext_provided_by" ), Alignment.CENTER );
				logos.add( l );
			}

			// EEX market data logo
			if (canDisplay( "EEX" ) == true)
			{
				ImageIcon qst = IconLoader.loadIcon( "QST glasspane splash" );
				ImageIcon idm = ExchangesData.getInstance().getExchangeIcon( "EEX" );
				TextIconLogo l = new TextIconLogo( "EEX", qst, idm, 
				                                   Messages.getMessage( "General", "id_market_data_for_eex_provided_by" ), Alignment.CENTER );
				logos.add( l );
			}

			// Eurex market data logo
			if (canDisplay( "EUREX" ) == true)
			{
				ImageIcon idm = ExchangesData.getInstance().getExchangeIcon( "EUREX" );
				ImageIcon qst = IconLoader.loadIcon( "QST glasspane splash" );
				TextIconLogo l = new TextIconLogo( "EUREX", qst, idm, 
				                                   Messages.getMessage( "General", "id_market_data_for_eurex_provided_by" ), Alignment.CENTER );
				logos.add( l );
			}

			// Create the actions executor for logos
			ActionExecutor e = new ActionExecutor( 3000 );

			// Post an action to show the glass pane
			e.post( new ShowAction( this ) );

			// Post the first logo
			shownLogos = 0;
			// Only the first logo is posted now; the rest follow from setProgress or hideLogo.
			if (logos.size() > 0)
			{
				Logo l = (Logo)logos.first();
				e.post( new LogoAction( this, l ) );
			}

			// Store the executor
			animator = e;
		}
		catch (Throwable t)
		{
			ErrorReporter.report( t, getClass(), "GUI - show logo" );
		}
	}

	// Posts the remaining logos and hides the splash screen
	public void hideLogo()
	{
		try
		{
			ActionExecutor e = animator;

			if (e != null)
			{
				int index = shownLogos + 1;

				// Posts every logo not yet shown, so all are displayed before FinishAction.
				while (index < logos.size())
				{
					Logo l = (Logo)logos.get( index );
					e.post( new LogoAction( this, l ) );
					index++;
					shownLogos++;
				}

				// FinishAction goes in before postRelease so the release action lands behind it.
				e.post( new FinishAction( this ) );

				e.postRelease();
				// Cleared so later setProgress calls post nothing.
				animator = null;
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report( t, getClass(), "GUI - hide logo" );
		}
	}

	// Sets the loading progress (in percent)
	public void setProgress( int percent )
	{
		try
		{
			// Find which logo is to be shown
			int lidx = logos.size() * percent / 100;
			if (lidx != shownLogos)
			{
				// Get logo
				Logo l = (Logo)logos.get( lidx );

				// Animation enabled?
				ActionExecutor e = animator;
				// Without an executor the index is still recorded, but nothing is shown.
				if ((l != null) && (e != null)) e.post( new LogoAction( this, l ) );

				// Remember the index
				shownLogos = lidx;
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report( t, getClass(), "GUI - progress logo: " + percent + "%" );
		}
	}


	//
	// >> PRIVATE
	//

	// Returns true if the given exchange can be displayed
	private boolean canDisplay( String id )
	{
		boolean result = false;

		try
		{
			// A logo is shown only for exchanges that are found; lookup errors count as not found.
			result = (ExchangesData.getInstance().findExchange( id ) != null);
		}
		catch (Throwable t)
		{
			ErrorReporter.report( t, SplashManager.class, "GUI - can display " + id + " logo" );
		}

		return result;
	}

	// Shows the given logo on the glass pane
	final void showLogoPane( Logo logo )
	{
		try
		{
			// The first call installs a new pane and saves the frame's own; later calls only swap
			// the logo.
			if (glassPane == null)
			{
				// After release the frame is null and nothing is shown.
				if (frame != null)
				{
					// Create new pane
					glassPane = new LogoGlassPane( frame, logo );

					// Install it
					savedGlassPane = frame.getGlassPane();
					frame.setGlassPane( glassPane );
					glassPane.setVisible( true );
				}
			}
			else
			{
				// Update the panel with the new logo
				glassPane.setLogo( logo );
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report( t, getClass(), "GUI - show logo" );
		}
	}

	//
	// >> PACKAGE
	//

	// Removes the current glass pane from the frame
	final void removeGlassPane()
	{
		try
		{
			if (glassPane != null)
			{
				glassPane.setVisible( false );
				glassPane.dispose();
				glassPane = null;

				// Restores the frame's original glass pane only when one was saved.
				if (savedGlassPane != null)
				{
					if (frame != null) frame.setGlassPane( savedGlassPane );
					savedGlassPane = null;
				}
			}

			// Logos are cleared even when no pane is installed.
			logos.clear();
		}
		catch (Throwable t)
		{
			ErrorReporter.report( t, getClass(), "GUI - hide logo" );
		}
	}

	// Blocks the calling thread until the frame is visible or released
	final void waitForFrame()
	{
		// Don't wait on event thread
		if (SwingUtils.isOnEventThread()) return;

		try
		{
			// Get the frame
			WorkspacesFrame qf = frame;
			if (qf == null) return;

			// Wait till frame is released or till frame is visible
			while ((qf.isReleased() == false) && (qf.isVisible() == false))
			{
				// Wait for 100ms
				Thread.sleep( 100 );
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report( t, getClass(), "GUI - wait for frame" );
		}
	}
}
