package CVS.quotes;

import CVS.collections.ObjectListView;

/**
 * Callback that receives a result list through onResult.
 */
public interface ResultListener
{
  /**
   * Method onResult
   *
   * @param result
   */
  public void onResult(ObjectListView result);
}
