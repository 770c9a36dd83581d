/*
 * Cancellation check that reports cancelled once the wrapped Completable is satisfied. A null
 * source makes isCancelled throw.
 */
package CVS.quotes;

import CVS.util.CancelCheck;

class ProxyHandle implements CancelCheck
{
  private Completable source;

  /**
   * Constructor ProxyHandle
   *
   *
   * @param source
   *
   */
  public ProxyHandle(Completable source)
  {
    this.source = source;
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
    return source.isSatisfied();
  }
}
