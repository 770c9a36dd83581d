/*
 * Watches mouse enter and exit on a component and forwards them to the pad's notifyMouseEntered
 * and notifyMouseExited. It registers itself as its own listener when constructed and removes
 * itself on release.
 */
package CVS.chainpanel.model;

import CVS.ComponentsV2.listener.MouseOverListener;
import CVS.ComponentsV2.listener.MouseOverMonitor;

import java.awt.Component;
import java.util.Objects;

/**
 * Forwards mouse enter/exit events of a component to the pad.
 */
class PadMouseHandler2 extends MouseOverMonitor implements MouseOverListener
{
    final DropdownPad pad;

    public PadMouseHandler2(DropdownPad pad, Component component)
    {
        super(component);
        Objects.requireNonNull(pad);
        this.pad = pad;
        addListener(this);
    }

    @Override
    public void release()
    {
        // Releasing twice has no effect, so the listener is removed only once.
        if (this.isReleased2()) {
            return;
        }
        removeListener(this);

        super.release();
    }

    @Override
    public void onEntered()
    {
        this.pad.notifyMouseEntered();
    }

    @Override
    public void onExited()
    {
        this.pad.notifyMouseExited();
    }

}
