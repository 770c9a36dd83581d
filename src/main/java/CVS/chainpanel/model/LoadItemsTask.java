package CVS.chainpanel.model;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task to load pad items on the UI thread.
 */
class LoadItemsTask extends RunnableTask
{
    // members
    final DropdownPad pad;

    // ctor
    //------

    LoadItemsTask(DropdownPad pad)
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
        // Calls onUpdateCompleted() again on the event thread, which checks for a disposed pad
        // before filling the list.
        this.pad.onUpdateCompleted();
    }

}
