/*
 * Range listener registered on the dialog that acts only on the end event, clearing the agreed
 * flag.
 */
package CVS.acknowledgement;

import CVS.ComponentsV2.listener.RangeListener;

import java.util.Objects;

class DialogCallback implements RangeListener
{
    final AcknowledgementDialog dialog;
    
    DialogCallback(AcknowledgementDialog dialog)
    {
        this.dialog = Objects.requireNonNull(dialog);
    }
    
    @Override
    public void onBegin()
    {
        // Nothing is required here
    }

    @Override
    public void onEnd()
    {
        // Because of this reset, isAgreed returns true only if Ok arrives after the last onEnd.
        this.dialog.agreed = false;
    }

    @Override
    public void onMove(int x, int y)
    {
        // Nothing is required here
    }
}
