/*
 * Callback through which MdpConfigManager announces configs added, removed or updated.
 */
package CVS.quotes;

public interface ConfigListener
{
  void onAdded(MdpConfig feedConfig);

  void onRemoved(MdpConfig feedConfig);

  void onUpdated(MdpConfig feedConfig);
}
