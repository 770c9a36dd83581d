package CVS.k.b.a.a.time;

import CVS.util.RunnableTask;

/**
 * Starts the date updates of the owning function on the context that runs it.
 */
class DateStartTask extends RunnableTask
{
    final String[] arguments;

    final DateFunction owner;


    DateStartTask(DateFunction owner, String[] arguments)
    {
        this.arguments = arguments;
        this.owner = owner;
    }


    @Override
    public void execute()
    {
        owner.startDateUpdates(arguments);
    }
}
