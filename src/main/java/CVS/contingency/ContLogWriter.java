package CVS.contingency;

import java.util.ArrayDeque;
import java.util.Objects;

/**
 * The writing thread of ContLogger: queued thread headers and messages are written to the
 * logger's stream in the order they were queued, away from the calling threads.
 */
class ContLogWriter extends Thread
{
    private final ContLogger logger;
    private final ArrayDeque<Object> queue = new ArrayDeque<>();
    private boolean finished = false;

    ContLogWriter(ContLogger logger)
    {
        super("contingency log writing thread");
        Objects.requireNonNull(logger);
        this.logger = logger;
        setDaemon(true);
    }

    /**
     * A header is written as it is, so the message queued after it follows on the same line.
     */
    void enqueueHeader(String header)
    {
        synchronized (queue)
        {
            queue.add(new Header(header));
        }
    }

    void enqueue(Object message)
    {
        synchronized (queue)
        {
            queue.add(message);
        }
    }

    void wakeUp()
    {
        synchronized (queue)
        {
            queue.notifyAll();
        }
    }

    /**
     * Stops the thread once what is queued has been written, waiting up to 5 seconds.
     */
    void shutdown()
    {
        synchronized (queue)
        {
            finished = true;
            queue.notifyAll();
        }
        try
        {
            join(5000L);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run()
    {
        while (true)
        {
            Object item;
            synchronized (queue)
            {
                while (queue.isEmpty() && !finished)
                {
                    try
                    {
                        queue.wait();
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
                if (queue.isEmpty())
                {
                    return;
                }
                item = queue.poll();
            }
            if (item instanceof Header)
            {
                logger.writeLine(((Header) item).text);
            }
            else
            {
                // Each message ends its line.
                String text = String.valueOf(item);
                logger.writeLine(text.endsWith("\n") ? text : text + "\n");
            }
        }
    }

    private static final class Header
    {
        final String text;

        Header(String text)
        {
            this.text = text;
        }
    }
}
