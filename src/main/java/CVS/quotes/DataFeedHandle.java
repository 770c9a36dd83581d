/*
 * Cancellation check that reports cancelled while its TimedFlag is enabled. After release the flag
 * reference is dropped, so it then always reports not cancelled.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.util.CancelCheck;

class DataFeedHandle extends LifecycleObject implements CancelCheck
{
  private TimedFlag source;

  /**
   * Constructor DataFeedHandle
   *
   */
  public DataFeedHandle(NewsApi2 newsApi, TimedFlag source)
  {
    super();

    // The API argument is only checked for null and is not kept.
    if (newsApi == null)
      throw new NullPointerException();

    this.source = source;
  }

  /**
   * Method release
   *
   */
  public void release()
  {
    if (isReleased2())
      return;

    this.source = null;

    super.release();
  }

  /**
   * Method isCancelled
   *
   *
   * @return
   *
   */
  public boolean isCancelled()
  {
    return ((source != null) && source.isEnabled());
  }
}
