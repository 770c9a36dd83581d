package CVS.k.b.a.a.time;

import CVS.util.RunnableTask;

/**
 * Starts the heartbeat updates of the owning function on the context that runs it.
 */
class HeartbeatStartTask extends RunnableTask
{
    final String[] arguments;

    final HeartbeatFunction owner;


    HeartbeatStartTask(HeartbeatFunction owner, String[] arguments)
    {
        this.arguments = arguments;
        this.owner = owner;
    }


    @Override
    public void execute()
    {
        owner.startHeartbeatUpdates(arguments);
    }
}
