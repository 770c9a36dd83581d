package CVS.ladder.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Keys of the contract change dialog's editors: Enter works as Ok and Escape as Cancel.
 */
class DialogKeyHandler extends KeyAdapter {
    final ContractChangeDialog dialog;

    DialogKeyHandler( ContractChangeDialog dialog ) {
        Objects.requireNonNull( dialog );
        this.dialog = dialog;
    }

    @Override
    public void keyPressed( KeyEvent e ) {
        if ( e.getKeyCode() == KeyEvent.VK_ENTER ) {
            dialog.onCommand( "Ok" );
        } else if ( e.getKeyCode() == KeyEvent.VK_ESCAPE ) {
            dialog.onCommand( "Cancel" );
        }
    }
}
