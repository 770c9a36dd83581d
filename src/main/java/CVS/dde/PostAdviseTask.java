/*
 * Each run skips all work while RtdLinkFile reports the link ready, checked under its lock.
 * Otherwise it posts a DDE advise on the server's handle for every topic the shared cache yields,
 * then clears the collected topics.
 */
package CVS.dde;

import CVS.DDE;
import CVS.util.ConsoleLogger;
import CVS.util.ScheduledTask;

import java.util.Iterator;
import java.util.Objects;

/** Post Advise task
 *  posts advise notifications for collected topics
 */
class PostAdviseTask extends ScheduledTask
{
    final DdePriceServer server;

    PostAdviseTask(DdePriceServer server)
    {
        Objects.requireNonNull(server);
        this.server = server;
    }

    @Override
    public void execute()
    {
        // check the file lock.
        synchronized (RtdLinkFile.getLock())
        {
            if (RtdLinkFile.isLinkReady())
            {
                ConsoleLogger.println("lock set, no update");
                // Nothing is cleared on this path, so the collected topics wait for the next run.
                return;
            }
        }
        Iterator it = DdePriceServer.cache.iterateTopics();
        while (it.hasNext())
        {
            String topic = (String) it.next();
            DDE.DdePostAdvise(server.handle, topic, null);
        }
        DdePriceServer.cache.clearCollected();
    }
}
