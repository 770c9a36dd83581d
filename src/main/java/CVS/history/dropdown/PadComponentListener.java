/*
 * Closes the pad whenever the watched component moves or becomes hidden, while resizing and
 * showing are ignored. The constructor registers the listener on the component and release removes
 * it, so each instance has to be released before another component is watched.
 */
package CVS.history.dropdown;

import CVS.LifecycleObject;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Objects;

/**
 * Hides the pad when the watched component
 * is moved or hidden.
 */
class PadComponentListener
extends LifecycleObject
implements ComponentListener {
    
    final ServerHistoryPad pad;
    
    private Component component;
    
    public PadComponentListener(ServerHistoryPad pad, Component c) {
        super();
        
        this.pad = Objects.requireNonNull(pad);
        
        component = c;
        c.addComponentListener(this);
    }

    /**
     * Release the object.
     */
    @Override
    public void release() {
        // A second release returns at once, so the component is not unregistered or cleared twice.
        if ( isReleased2() )
            return;
        
        component.removeComponentListener(this);
        component = null;
        
        super.release();
    }
    
    @Override
    public void componentHidden(ComponentEvent e) {
        pad.hidePad();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        pad.hidePad();
    }

    @Override
    public void componentResized(ComponentEvent e) {}

    @Override
    public void componentShown(ComponentEvent e) {}
}
