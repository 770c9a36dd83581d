/*
 * Maps Enter to the panel's Apply command and Escape to Cancel, so the settings dialog can be
 * confirmed or dismissed from the keyboard; any other key does nothing.
 */
package CVS.q.G.lookSettings;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class DialogKeyListener extends KeyListenerAdapter
{
    final TradingSettingsPanel panel;
    DialogKeyListener( TradingSettingsPanel ap ){
        this.panel = Objects.requireNonNull( ap );
    }

    @Override
    public void handlePressed( KeyEvent e )
    {
        if( e.getKeyChar() == '\n' ) {
            this.panel.onCommand( "Apply" );
        }
        else if( e.getKeyChar() == '\033' ) {
            this.panel.onCommand( "Cancel" );
        }
    }
    
}
