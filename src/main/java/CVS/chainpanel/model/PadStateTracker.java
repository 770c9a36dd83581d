package CVS.chainpanel.model;

import CVS.ComponentsV2.listener.PadListener;

import java.util.Objects;

/**
 * Tracks the state of a dropdown pad & its list
 * and forwards the events to the button.
 */
class PadStateTracker implements PadListener, DropdownPadListener
{
    // members
    final DropdownButton button;

    /**
     * Follows the popup's show and hide events. DropdownButton.requestHide() reads it to skip
     * hiding a pad that is already closed.
     */
    private boolean shown;

    private boolean hovered;  // true if mouse-over

    // ctor & init
    //-------------

    PadStateTracker(DropdownButton button)
    {
        Objects.requireNonNull(button);
        this.button = button;
    }

    // instance methods
    //------------------

    public boolean isShown()
    {
        return this.shown;
    }

    // PadListener (state)
    //---------------------

    @Override
    public void onShown()
    {
        // The flag is set before listeners run, so isShown() is already current inside their
        // callbacks.
        this.shown = true;
        this.button.notifyPadShown();
    }

    @Override
    public void onHidden()
    {
        this.shown = false;
        this.button.notifyPadHidden();
    }

    // DropdownPadListener (state)
    //-----------------------------
    
    @Override
    public void onPadUpdated()
    {
        this.button.refreshPad();
    }

    @Override
    public void onPadMouseEntered()
    {
        this.hovered = true;
        this.button.notifyPadMouseEntered();
    }

    @Override
    public void onPadMouseExited()
    {
        this.hovered = false;
        this.button.notifyPadMouseExited();
    }

}
