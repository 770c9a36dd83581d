package CVS.k.b.a.a.time;

import CVS.util.RunnableTask;

/**
 * Starts the time updates of the owning function on the context that runs it.
 */
class TimeStartTask extends RunnableTask
{
    final String[] arguments;

    final TimeFunction owner;


    TimeStartTask(TimeFunction owner, String[] arguments)
    {
        this.arguments = arguments;
        this.owner = owner;
    }


    @Override
    public void execute()
    {
        owner.startTimeUpdates(arguments);
    }
}
