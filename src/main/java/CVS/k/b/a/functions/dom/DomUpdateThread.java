package CVS.k.b.a.functions.dom;

import CVS.quotes.DomBook;
import CVS.util.ErrorReporter;

/**
 * Hands the latest changed book of the DomSubscriptionManager to its listeners, at most once per
 * updateFrequency milliseconds. It waits on notifyLock until a book arrives or it is stopped.
 */
class DomUpdateThread implements Runnable
{
    final DomSubscriptionManager owner;

    private volatile boolean running;

    private Thread thread;


    DomUpdateThread(DomSubscriptionManager owner)
    {
        this.owner = owner;
    }


    void start()
    {
        running = true;
        thread = new Thread(this, "QEL Dom Updates");
        thread.setDaemon(true);
        thread.start();
    }


    void stop()
    {
        running = false;
        if (thread != null)
            thread.interrupt();
    }


    @Override
    public void run()
    {
        while (running)
        {
            try
            {
                DomBook book;
                synchronized (owner.notifyLock)
                {
                    while (running && owner.latestBook == null)
                        owner.notifyLock.wait();
                    book = owner.latestBook;
                    owner.latestBook = null;
                }
                if (!running)
                    return;

                owner.notifyBookUpdate(book);

                if (owner.updateFrequency > 0)
                    Thread.sleep(owner.updateFrequency);
            }
            catch (InterruptedException e)
            {
                return;
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "notify the dom functions of a book update");
            }
        }
    }
}
