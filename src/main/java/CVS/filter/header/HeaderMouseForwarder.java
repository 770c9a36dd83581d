/*
 * Passes the mouse events the header receives to every mouse and motion listener registered on the
 * header's renderer, so the renderer's handler acts on clicks, presses, releases, moves and exits
 * over the header. The listener arrays are read again on each event, so listeners added to the
 * renderer later are reached too.
 */
package CVS.filter.header;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Listener that forwards mouse events to the buttons.
 */
class HeaderMouseForwarder extends MouseAdapter
    {
    final FilterTableHeader header;
    
    HeaderMouseForwarder(FilterTableHeader header)
        {
        super();
        this.header = header;
        }
    
    @Override
    public void mouseClicked(MouseEvent e)
        {
        // Each event is passed on unchanged, so its coordinates stay relative to the header. Drags
        // and entries keep MouseAdapter's empty defaults and are not forwarded.
        MouseListener listeners[] = header.buttons.getMouseListeners();
        for (int ii=0; ii < listeners.length; ii++)
            listeners[ii].mouseClicked(e);
        }

    @Override
    public void mousePressed(MouseEvent e)
        {
        MouseListener listeners[] = header.buttons.getMouseListeners();
        for (int ii=0; ii < listeners.length; ii++)
            listeners[ii].mousePressed(e);
        }
    
    @Override
    public void mouseReleased(MouseEvent e)
        {
        MouseListener listeners[] = header.buttons.getMouseListeners();
        for (int ii=0; ii < listeners.length; ii++)
            listeners[ii].mouseReleased(e);
        }
    
    @Override
    public void mouseMoved(MouseEvent e)
        {
        MouseMotionListener listeners[] = header.buttons.getMouseMotionListeners();
        for (int ii=0; ii < listeners.length; ii++)
            listeners[ii].mouseMoved(e);
        }
    
    @Override
    public void mouseExited(MouseEvent e)
        {
        MouseListener listeners[] = header.buttons.getMouseListeners();
        for (int ii=0; ii < listeners.length; ii++)
            listeners[ii].mouseExited(e);
        }              
    }
