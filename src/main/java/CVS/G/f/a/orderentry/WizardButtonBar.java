/*
 * Provides the Back, Next and Cancel buttons shared by the wizards, with Enter bound to Next and
 * Escape to Cancel. Each listener is registered with both the button pane and the keyboard
 * manager, so clicks and key presses reach it as the same command strings. destroy removes the
 * ancestor listener and releases the keyboard manager.
 */
package CVS.G.f.a.orderentry;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.awt.event.KeyEvent;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

class WizardButtonBar extends ControlPane
{
    /**
     * The localized labels double as command strings: each is passed as both name and label of its
     * button, and the wizards compare commands against these constants.
     */
    public static final String BACK = Messages.getMessage( "General" , "Back" );
    public static final String NEXT = Messages.getMessage( "General" , "Next" );
    public static final String CANCEL = Messages.getMessage( "General" , "Cancel" );
    private KeyboardManager layoutManager;
    private ButtonBarAncestorListener ancestorListener;

    public WizardButtonBar()
    {
        super( BoxLayout.X_AXIS , 10 );

        // build the default controls
        addLabeledIconButton( BACK , BACK , IconLoader.loadIcon( "<< large" ) );
        addLabeledIconButton( NEXT , NEXT , IconLoader.loadIcon( ">> large" ) );
        addLabeledIconButton( CANCEL , CANCEL , IconLoader.loadIcon( "cancel" ) );

        // set controls default button state
        setControlUI( NEXT , StyledButtonUI.createConfirmation() );
        setControlUI( BACK , StyledButtonUI.createRegular() );
        setControlUI( CANCEL , StyledButtonUI.createRegular() );

        onAction();

        // bind keyboard event listeners to this button bar
        layoutManager = new KeyboardManager( this );
        // Registered in the focused-window scope, so Enter and Escape act while focus is anywhere
        // in the window that holds the bar, such as in the value field.
        layoutManager.registerAction( new KeyActionDescriptor( NEXT , KeyEvent.VK_ENTER ) , JComponent.WHEN_IN_FOCUSED_WINDOW );
        layoutManager.registerAction( new KeyActionDescriptor( CANCEL , KeyEvent.VK_ESCAPE ) , JComponent.WHEN_IN_FOCUSED_WINDOW );

        // react when this pane is added to a displayed hierarchy
        ancestorListener = new ButtonBarAncestorListener( this );
        addAncestorListener( ancestorListener );
    }

    @Override
    public void destroy()
    {
        // unregister event handlers
        removeAncestorListener( ancestorListener );
        // The ancestor listener is removed and the keyboard manager released before the pane's own
        // destroy runs.
        layoutManager.release();
        super.destroy();
    }

    @Override
    public void addListener( StringActionListener listener )
    {
        super.addListener( listener );
        // Adding the listener to the keyboard manager as well means a key press delivers the same
        // command as a click.
        layoutManager.addActionListener( listener );
    }

    @Override
    public void removeListener( StringActionListener listener )
    {
        super.removeListener( listener );
        // Kept paired with addListener so that a removed listener no longer receives key commands
        // either.
        layoutManager.removeActionListener( listener );
    }
}
