/*
 * Lays out the button row at the bottom of a wizard screen, choosing among Prev, Next and Cancel
 * by the owner's buttonMode and giving them a shared width fitted to the widest label. Cancel is
 * relabelled when the owner allows skipping order entry and both provisioning features are
 * present, and keeps its own size whenever those features are on. Enter and Escape are bound to
 * Next and Cancel, and each listener goes to both the buttons and those key bindings. dispose
 * releases the key bindings before the panel.
 */
package CVS.wizard;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.Provisioning;
import CVS.i18n.Messages;

import java.awt.FontMetrics;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;

class WizardButtonBar extends ControlPane
{
	private KeyboardManager keyBinder;
	/**
	 * Supplies the font, buttonMode and orderEntrySkippable read in the constructor; later changes
	 * to them do not rebuild the bar.
	 */
	final WizardScreen owner;

	/**
	 * Set up the wizard button bar. The buttons depend on the button
	 * mode of the owning screen.
	 * @param owner the screen this bar belongs to
	 */
	public WizardButtonBar(WizardScreen owner)
	{
		super(BoxLayout.X_AXIS, 10);
		this.owner = owner;
		FontMetrics fm = FallbackFont.getMetrics(owner.font);
		// Widest of the button labels plus padding
		int bigLabelWidth = Math.max(fm.stringWidth( Messages.getMessage( "Charts", "Next" )),
			Math.max(fm.stringWidth( Messages.getMessage( "Browser", "back" )),
			fm.stringWidth( Messages.getMessage( "Properties", "id_skip_server_conf" )))) + 20;
		// Button height is the font's line height plus 10 pixels, e.g. 16 gives 26.
		int stdHeight = fm.getHeight() + 10;
		boolean cvsSkipEnabled = false;
		Provisioning prov = Provisioning.getInstance();
		// Both features must be present for the skip variant, and it changes Cancel's sizing below
		// even when the owner cannot skip.
		if( prov.hasFeature( 3458764513820549120L ) && prov.hasFeature( 3458764513820541952L ))
			cvsSkipEnabled = true;
		String skipLabel = Messages.getMessage("Properties", "id_skip_server_conf");
		// Cancel shows the exit-settings text only when the screen also allows skipping; otherwise
		// it shows the skip-server-configuration text.
		if( owner.orderEntrySkippable && cvsSkipEnabled )
			skipLabel = Messages.getMessage( "General", "id_settings_exit" );

		// The command names Next, Prev and Cancel also key the size and UI calls and match the
		// names WizardScreen.onCommand checks.
		switch (owner.buttonMode)
		{
			case 0:
				addTextButton( "Next", Messages.getMessage( "Charts", "Next" ));
				setControlSize( "Next", bigLabelWidth, stdHeight );
				addTextButton( "Cancel", skipLabel );
				// With the skip variant on, Cancel keeps the size ControlPane gives it instead of
				// the shared width.
				if( !cvsSkipEnabled )
					setControlSize( "Cancel", bigLabelWidth, stdHeight );
				setControlUI( "Next", StyledButtonUI.createConfirmation() );
				setControlUI( "Cancel", StyledButtonUI.createRegular() );
				break;
			case 2:
				addTextButton( "Next", Messages.getMessage( "Charts", "Next" ));
				setControlSize( "Next", bigLabelWidth, stdHeight );
				setControlUI( "Next", StyledButtonUI.createConfirmation() );
				break;
			default:
				addTextButton( "Prev", Messages.getMessage( "Browser", "back" ));
				setControlSize( "Prev", bigLabelWidth, stdHeight );
				addTextButton( "Next", Messages.getMessage( "Charts", "Next" ));
				setControlSize( "Next", bigLabelWidth, stdHeight );
				addTextButton( "Cancel", skipLabel );
				if( !cvsSkipEnabled )
					setControlSize( "Cancel", bigLabelWidth, stdHeight );
				setControlUI( "Next", StyledButtonUI.createConfirmation() );
				setControlUI( "Prev", StyledButtonUI.createRegular() );
				setControlUI( "Cancel", StyledButtonUI.createRegular() );
				break;
		}
		keyBinder = new KeyboardManager( this );
		// Enter fires Next and Escape fires Cancel through the key manager, reaching the listeners
		// added by addListener.
		keyBinder.registerAction( new KeyActionDescriptor("Next", KeyEvent.VK_ENTER), 2 );
		keyBinder.registerAction( new KeyActionDescriptor("Cancel", KeyEvent.VK_ESCAPE), 2 );
	}

	@Override
	public void dispose()
	{
		// Key bindings are released before the panel itself is disposed.
		keyBinder.release();
		super.dispose();
	}

	/**
	*	Registers an action listener on the buttons and the key bindings.
	*/
	@Override
	public void addListener( StringActionListener listener )
	{
		// Each listener is registered on the buttons and on the key manager, so a click and a key
		// press reach it alike; removeListener must undo both.
		super.addListener( listener );
		keyBinder.addActionListener( listener );
	}

	/**
	*	Unregisters an action listener from the buttons and the key bindings.
	*/
	@Override
	public void removeListener( StringActionListener listener )
	{
		super.removeListener( listener );
		keyBinder.removeActionListener( listener );
	}
}
