package CVS.chainpanel.model;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task to hide open dropdown pad on UI thread.
 */
class RequestHideTask extends RunnableTask
{
    // members
    final DropdownButton button;

    // ctor
    //------

    RequestHideTask(DropdownButton button)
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
        // Calls requestHide() again on the event thread, so the shown check is repeated there
        // before hiding.
        this.button.requestHide();
    }

}
