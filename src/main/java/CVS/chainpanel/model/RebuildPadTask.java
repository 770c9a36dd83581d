package CVS.chainpanel.model;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task to redraw a dropdown pad on UI thread.
 */
class RebuildPadTask extends RunnableTask
{
    // members
    final DropdownPad pad;

    // ctor
    //------

    RebuildPadTask(DropdownPad pad)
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
        // Runs on the event thread, so rebuild() takes its direct path instead of queuing again.
        this.pad.rebuild();
    }

}
