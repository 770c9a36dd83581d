/*
 * Task that calls LogsServerClient.createConnection when run on the context it is submitted to; it
 * rejects a null client.
 */
package CVS.A.logs;

import CVS.util.RunnableTask;

import java.util.Objects;

class ConnectTask extends RunnableTask
{
    final LogsServerClient outer;

    ConnectTask(LogsServerClient outer)
    {
        super();
        Objects.requireNonNull(outer);
        this.outer = outer;
    }

    @Override
    protected void execute()
    {
        outer.createConnection();
    }
}
