package CVS.q.u.v.opm;

/**
 * Implementations are called from WorkItemNotifier.notifyListeners on the "WI" context.
 */
public interface DataListener 
{
  
  /**
   * Called when the data has been updated.
   **/
  public void onDataUpdated ();
  
}
