/*
 * Relays pointer entry and exit over the popup window to PopupPad, which keeps the pad open while
 * hovered and schedules a delayed hide on exit.
 */
package CVS.ComponentsV2.listener;

import java.util.Objects;

class PadPopupListener implements MouseOverListener
{
    final PopupPad pad;

    PadPopupListener(PopupPad pad)
    {
        Objects.requireNonNull(pad);
        this.pad = pad;
    }

    @Override
    public void onEntered()
    {
        pad.onEnter();
    }

    @Override
    public void onExited()
    {
        pad.onExit();
    }
}
