/*
 * Task that calls LogsServerClient.reconnect, including its backoff sleep, on the context it is
 * submitted to; it rejects a null client.
 */
package CVS.A.logs;

import CVS.util.RunnableTask;

import java.util.Objects;

class ReconnectTask extends RunnableTask
{
    final LogsServerClient outer;

    ReconnectTask(LogsServerClient outer)
    {
        super();
        Objects.requireNonNull(outer);
        this.outer = outer;
    }

    @Override
    protected void execute()
    {
        outer.reconnect();
    }
}
