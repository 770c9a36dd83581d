/*
 * Worker thread bound to one MdpConnection that starts itself in its constructor; subclasses
 * supply doWork.
 */
package CVS.quotes;

import CVS.util.WorkerThread;

import java.util.Objects;

abstract class OperationThread extends WorkerThread
{
  private MdpConnection entry;


  public OperationThread(MdpConfigManager manager, MdpConnection entry, String label)
  {
    super("Operation Thread - " + label);
    Objects.requireNonNull(manager);
    this.entry = entry;
    this.start();
  }


  /**
   * The connection is cleared only on the first call, after which getEntry returns null. loginAll
   * reads getEntry only from operations that are not yet finished.
   */
  @Override
  public void markFinished()
  {
    if (this.isFinished())
      return;

    this.entry = null;
    super.markFinished();
  }


  public MdpConnection getEntry()
  {
    return this.entry;
  }


  @Override
  public abstract void doWork();
}
