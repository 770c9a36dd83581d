package CVS.rfq;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * RFQ menu actions.
 */
class MenuAction extends AbstractAction {

    /**
     * Owning RFQ menu.
     */
    final RfqMenu owner;

    /**
     * Creates new menu action.
     * @param owner Owning RFQ menu.
     * @param name Action name.
     * @param icon Action icon.
     * @param description Tip (short description).
     * @param mnemonic Mnemonic key.
     * @param command Action command.
     * @param accelerator Accelerator.
     */
    public MenuAction(
            final RfqMenu owner,
            final String name,
            final ImageIcon icon,
            final String description,
            final Integer mnemonic,
            final String command,
            final KeyStroke accelerator ) {
        super( name, icon );
        this.owner = owner;
        // The command must match one of the strings actionPerformed tests. A null mnemonic or
        // accelerator leaves the item without one.
        putValue( ACTION_COMMAND_KEY, command );
        putValue( SHORT_DESCRIPTION, description );
        putValue( MNEMONIC_KEY, mnemonic );
        putValue( ACCELERATOR_KEY, accelerator );
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed( final ActionEvent event ) {
        // Unknown commands are ignored. Any error is reported here instead of escaping into
        // Swing's event dispatch.
        try {
            String command = event.getActionCommand();

            if ( command.equals( "Add Alarm" ) ) {
                owner.addAlarm();
            } else if ( command.equals( "Remove selected" ) ) {
                owner.removeSelected();
            } else if ( command.equals( "Remove by date" ) ) {
                owner.removeByDate();
            }

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass() );
        }

    }
}
