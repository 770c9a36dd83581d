/*
 * Forwards application byte events to the popup manager; event code 2 disposes its dialog, and
 * every other code is ignored.
 */
package CVS.contingencies;

import CVS.ByteEventListener;

import java.util.Objects;

class ManagerCloseListener implements ByteEventListener
{
    final ContingencyPopupManager manager;
    
    ManagerCloseListener(ContingencyPopupManager manager)
    {
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public void onEvent(byte event_)
    {
        if (event_ == 2) {
            manager.disposePanel();
        }
    }    
}
