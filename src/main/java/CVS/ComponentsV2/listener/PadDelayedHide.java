/*
 * Task that asks its PopupPad to hide, which happens only if no hover or visible flag is still
 * set.
 */
package CVS.ComponentsV2.listener;

import CVS.util.RunnableTask;

import java.util.Objects;

class PadDelayedHide extends RunnableTask
{
    final PopupPad pad;

    PadDelayedHide(PopupPad popupPad)
    {
        Objects.requireNonNull(popupPad);
        pad = popupPad;
    }

    @Override
    public void execute()
    {
        pad.hideDelayed();
    }
}
