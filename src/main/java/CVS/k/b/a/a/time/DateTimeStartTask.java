package CVS.k.b.a.a.time;

import CVS.util.RunnableTask;

/**
 * Starts the date and time updates of the owning function on the context that runs it.
 */
class DateTimeStartTask extends RunnableTask
{
    final String[] arguments;

    final DateTimeFunction owner;


    DateTimeStartTask(DateTimeFunction owner, String[] arguments)
    {
        this.arguments = arguments;
        this.owner = owner;
    }


    @Override
    public void execute()
    {
        owner.startDateTimeUpdates(arguments);
    }
}
