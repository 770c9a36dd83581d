/*
 * Copies the checkbox state into FreezeControl.frozen on every check event, switching the freeze
 * delay on or off.
 */
package CVS.ladder.view2;

import java.util.Objects;

class FreezeCheckListener implements CVS.ComponentsV2.listener.CheckListener
{
    final FreezeControl owner;

    FreezeCheckListener(FreezeControl aFreezeControl)
    {
        Objects.requireNonNull(aFreezeControl);
        owner = aFreezeControl;
    }

    @Override
    public void checkPerformed(String checkId, boolean state)
    {
        this.owner.frozen = state;
    }
}
