package CVS.chainpanel.model;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task to create a dropdown pad on UI thread.
 */
class BuildPadTask extends RunnableTask
{
    // members
    final DropdownButton button;

    // ctor
    //------

    BuildPadTask(DropdownButton button)
    {
        super();
        Objects.requireNonNull(button);
        this.button = button;
    }

    // Task
    //------

    @Override
    protected void execute()
    {
        // Runs on the event thread. buildPad() is synchronized, so it waits for any dispose() in
        // progress.
        this.button.buildPad();
    }

}
