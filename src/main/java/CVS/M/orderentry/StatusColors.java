package CVS.M.orderentry;

import CVS.events.DispatcherListener;

import java.awt.Color;

/**
 * Shared status colors, used as inherited constants by implementing status items and by name from
 * the tasks. Connecting and disconnecting use the same RGB value.
 */
public interface StatusColors extends DispatcherListener {

    Color connectingColor  = new Color( 204,    102,    0 );
    Color connectingTextColor = Color.WHITE;
    Color disconnectingColor  = new Color( 204,    102,    0 );
    Color disconnectingTextColor = Color.WHITE;
    Color connectedTextColor = Color.WHITE;
    Color disconnectedColor  = new Color( 255,    51,    51);
    Color disconnectedTextColor = Color.WHITE;

}
