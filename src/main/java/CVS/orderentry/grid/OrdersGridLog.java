/*
 * Appends logged objects to orders_grid.log in the current log directory, through one lazily
 * created instance and its OrdersGridLogWorker. log and flushAll are static and synchronized. Each
 * log call writes a timestamp and thread id header through the worker, queues the object and asks
 * the worker to flush. write and flush do the file-level work, and both report and swallow any
 * Throwable. shutdown stops the worker, closes the file and clears the instance, so a later log
 * call creates a fresh one.
 */
package CVS.orderentry.grid;

import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;

import java.io.File;
import java.io.FileWriter;

public class OrdersGridLog
{
  /**
   * The writer is opened before the worker is created and started. If opening fails, writer stays
   * null and write and flush do nothing.
   */
  private OrdersGridLog()
  {
    openWriter();
    this.worker = new OrdersGridLogWorker(this);
    this.worker.start();
  }
  
  private void stop()
  {
    this.worker.shutdown();
    closeWriter();
  }
  
  private OrdersGridLogWorker worker;
  private FileWriter writer;
  private static volatile OrdersGridLog instance = null;
  
  /**
   * instance is volatile so the double check publishes a fully built object. log and flushAll
   * already hold the class lock, since static synchronized methods lock OrdersGridLog.class.
   */
  private static OrdersGridLog getInstance()
  {
    if (instance == null) {
      synchronized (OrdersGridLog.class) {
        if (instance == null) {
          instance = new OrdersGridLog();
        }
      }
    }
    return instance;
  }
  
  static synchronized void shutdown()
  {
    if (instance != null) {
      instance.stop();
      instance = null;
    }
  }
  
  private static Boolean enabled = null;
  
  /**
   * enabled is set to TRUE on first use and is assigned nowhere else in this class, so logging is
   * always on.
   */
  private static boolean isEnabled() {
    if (enabled == null) {
      enabled = Boolean.TRUE;
    }
    return enabled.booleanValue();
  }
  
  public static synchronized void log(Object obj)
  {
    if (!isEnabled())
      return;
    getInstance().enqueue(obj);
  }
  
  public static synchronized void flushAll()
  {
    if (!isEnabled()) {
      return;
    }
    getInstance().flushQueue();
  }
  
  private boolean dirty = true;
  
  /**
   * dirty starts true and is set true again at the end of every enqueue and flushQueue, so a
   * header precedes every queued object.
   */
  private void enqueue(Object obj)
  {
    if (this.dirty)
    {
      appendHeader();
    }
    this.worker.enqueue(obj);
    this.worker.flush();
    this.dirty = true;
  }
  
  private void flushQueue() {
    this.worker.drain();
    this.worker.flush();
    this.dirty = true;
  }
  
  private void appendHeader() {
    StringBuilder line = StringBuilderPool.borrow();
    line.append("[");
    line.append(Timestamps.currentTimestamp());
    line.append(":Th:");
    long threadId = Thread.currentThread().getId();
    line.append(threadId);
    // Pads the thread id to four columns: id 7 gets three spaces, 42 two, 512 one, and 1000 or
    // more none.
    if (threadId < 10L) {
      line.append("   ");
    }
    else if (threadId < 100L) {
      line.append("  ");
    }
    else if (threadId < 1000L) {
      line.append(" ");
    }
    line.append("]");
    this.worker.write(line.toString());
    StringBuilderPool.recycle(line);
  }
  
  void write(String line)
  {
    try {
      if (this.writer != null)
        this.writer.write(line);
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "write to stream for orders grid log: " + line);
    }
  }
  
  private void openWriter() {
    try {
      String directory = LogManager2.getInstance().getCurrentDirectory();
      // Opens in append mode, so entries build up across runs and across instances.
      this.writer = new FileWriter(directory + File.separator + "orders_grid.log", true);
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "open stream for orders grid log");
    }
  }
  
  private void closeWriter()
  {
    try {
      if (this.writer != null) {
        this.writer.close();
      }
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "close stream for orders grid log");
    }
    // Cleared even when close fails, so later writes do nothing.
    this.writer = null;
  }
  
  final void flush()
  {
    try {
      if (this.writer != null)
        this.writer.flush();
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "flush stream for orders grid log");
    }
  }
}
