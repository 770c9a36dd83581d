/*
 * Key listener for the new spread dialog: Enter sends the 'Yes' command and Escape the 'Cancel'
 * command to the dialog, and all other keys are ignored.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class DialogKeyHandler2 extends KeyListenerAdapter
{
    final NewSpreadDialog owner;

    DialogKeyHandler2(
        NewSpreadDialog owner )
    {
        super();
        Objects.requireNonNull( owner );
        this.owner = owner;
    }


    @Override
    public void handlePressed( KeyEvent e )
    {
        if( e.getKeyCode() == KeyEvent.VK_ENTER )
        {
            owner.onCommand( "Yes" );
        }
        else
        if( e.getKeyCode() == KeyEvent.VK_ESCAPE )
        {
            owner.onCommand( "Cancel" );
        }
    }

}
