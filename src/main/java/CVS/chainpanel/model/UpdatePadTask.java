package CVS.chainpanel.model;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task to begin updating a dropdown pad on UI thread.
 */
class UpdatePadTask extends RunnableTask
{
    // members
    final DropdownPad pad;

    // ctor
    //------

    UpdatePadTask(DropdownPad pad)
    {
        super();
        Objects.requireNonNull(pad);
        this.pad = pad;
    }

    // Task
    //------

    @Override
    protected void execute()
    {
        // Calls onUpdateStarted() again on the event thread, where it builds the loading layout.
        this.pad.onUpdateStarted();
    }

}
