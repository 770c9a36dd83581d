package CVS.connection;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Watches for stalls of the whole process (long garbage collections, a suspended machine): a
 * thread wakes every CHECK_MILLIS and, when it wakes much later than asked, moves the deadlines
 * of the pending requests on by the lost time. While it does so the gate is active and no
 * request counts as timed out.
 */
class RequestDelayGate extends WorkerThread
{
  final HeartbeatMonitor owner;

  private volatile boolean active;

  RequestDelayGate(HeartbeatMonitor owner)
  {
    super("Request delay gate");

    Objects.requireNonNull(owner);
    this.owner = owner;

    setDaemon(true);
    start();
  }

  boolean isActive()
  {
    return active;
  }

  void release()
  {
    markFinished();
    interrupt();
  }

  @Override
  protected void doWork()
  {
    long last = System.currentTimeMillis();
    while (!isFinished())
    {
      try
      {
        Thread.sleep(CHECK_MILLIS);
      }
      catch (InterruptedException e)
      {
        return;
      }

      long now = System.currentTimeMillis();
      long lost = now - last - CHECK_MILLIS;
      last = now;
      if (lost < STALL_MILLIS || isFinished())
        continue;

      active = true;
      try
      {
        owner.delayPendingRequests((int) Math.min(lost, Integer.MAX_VALUE));
      }
      catch (Exception any)
      {
        ErrorReporter.report(any, getClass(), "Request delay gate");
      }
      finally
      {
        active = false;
      }
    }
  }

  private static final long CHECK_MILLIS = 1000;
  private static final long STALL_MILLIS = 2000;
}
