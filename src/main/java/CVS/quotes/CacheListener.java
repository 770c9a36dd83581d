package CVS.quotes;

/**
 * source is released after the call, and target is the live settings.
 */
public interface CacheListener
{
  /**
   * Method onCacheChanged
   *
   *
   * @param source
   * @param target
   */
  public void onCacheChanged(DataSourceSettings source,
                             DataSourceSettings target);

}
