package CVS.orderentry.grid;

import CVS.util.ErrorReporter;

import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Writer thread of the orders grid log: lines are queued by the callers and written to the log
 * file in the order they came, so logging never blocks on the disk.
 */
class OrdersGridLogWorker extends Thread
{
  /** Queued in place of a line: flush the file once the lines before it are written. */
  private static final Object FLUSH = new Object();
  
  final OrdersGridLog owner;
  private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
  private volatile boolean running = true;
  
  OrdersGridLogWorker(OrdersGridLog owner)
  {
    super("Orders grid log");
    Objects.requireNonNull(owner);
    this.owner = owner;
    setDaemon(true);
  }
  
  /** Queues a raw piece of text, such as the line header. */
  void write(String text)
  {
    this.queue.add(text);
  }
  
  /** Queues the text of the object as one line. */
  void enqueue(Object obj)
  {
    this.queue.add(String.valueOf(obj) + System.lineSeparator());
  }
  
  void flush()
  {
    this.queue.add(FLUSH);
  }
  
  /** Writes every queued line now, on the caller's thread. */
  void drain()
  {
    Object item;
    while ((item = this.queue.poll()) != null) {
      process(item);
    }
  }
  
  /** Stops the thread once the queued lines are written. */
  void shutdown()
  {
    this.running = false;
    interrupt();
    try {
      join(1000L);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    drain();
    this.owner.flush();
  }
  
  @Override
  public void run()
  {
    while (this.running) {
      try {
        Object item = this.queue.poll(500L, TimeUnit.MILLISECONDS);
        if (item != null) {
          process(item);
        }
      }
      catch (InterruptedException e) {
        // shutdown drains what is left
      }
      catch (Throwable t) {
        ErrorReporter.report(t, getClass(), "orders grid log worker");
      }
    }
  }
  
  private synchronized void process(Object item)
  {
    if (item == FLUSH) {
      this.owner.flush();
    }
    else {
      this.owner.write((String)item);
    }
  }
}
