/*
 * Worker that drives a HeartbeatMonitor: it starts on construction, then calls checkConnection and
 * sleeps five seconds in a loop until marked finished.
 */
package CVS.connection;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.util.Objects;

class HeartbeatThread extends WorkerThread
{  
  final HeartbeatMonitor owner;
  
  public HeartbeatThread(HeartbeatMonitor owner, String name)
  {
    super(name);
    
    Objects.requireNonNull(owner);
    this.owner = owner;

    start();
  }     
  
  @Override
  public void markFinished()
  {
    super.markFinished();
  }
  
  @Override
  public void doWork()
  {
    while(!isFinished())
    {
      owner.checkConnection();

      try
      {
        // A failed or interrupted sleep is reported and the loop goes on to the next check.
        Thread.sleep(DEFAULT_TIMEOUT_MILLIS);
      }
      catch(Throwable any)
      {
        ErrorReporter.report(any, getClass(), "Monitor Thread");
      }
    }
  }
  
  private static final long DEFAULT_TIMEOUT_MILLIS = 5000;
}
