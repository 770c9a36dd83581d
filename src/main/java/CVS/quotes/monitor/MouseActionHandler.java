package CVS.quotes.monitor;

import java.awt.event.MouseEvent;

/**
 * Callbacks for mouse events and clicks.
 */
public interface MouseActionHandler
{
    /**
     * Handle a MouseEvent.
     *
     * @param event The MouseEvent.
     */
    void onMouse(final MouseEvent event);

    /**
     * Handle a click.
     */
    void onClick();
}
