/*
 * Watches the pad's anchor component and hides the popup as soon as that component is hidden;
 * resize, move and show events are ignored. It registers itself on the component in its
 * constructor, so release must be called to unregister it.
 */
package CVS.ComponentsV2.listener;

import CVS.LifecycleObject;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Objects;

class PadParentListener extends LifecycleObject implements ComponentListener
{
    private Component component;
    final PopupPad pad;

    public PadParentListener(PopupPad popupPad, Component component)
    {
        Objects.requireNonNull(popupPad);
        pad = popupPad;
        this.component = component;
        component.addComponentListener(this);
    }

    @Override
    public void release()
    {
        // Repeated release calls return early, so the listener is removed only once.
        if (isReleased2()) return;
        component.removeComponentListener(this);
        component = null;

        super.release();
    }

    @Override
    public void componentResized(ComponentEvent event)
    {

    }

    @Override
    public void componentMoved(ComponentEvent event)
    {

    }

    @Override
    public void componentShown(ComponentEvent event)
    {

    }

    @Override
    public void componentHidden(ComponentEvent event)
    {
        pad.hidePad();
    }
}
