/*
 * Keeps parsed XML settings trees in a static table keyed by file name, so repeated get calls
 * reuse one parse. Each getSettings call restarts a two-minute expiry timer. When the ExpiryTask
 * fires, expire drops the tree. The next get for that file then replaces the expired record with a
 * new one, which loads the file again.
 */
package CVS.contract;

import CVS.xml.XmlFile;
import CVS.xml.XmlNode;
import CVS.collections.NullSafeHashtable;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

/** <b>Caches settings tree to parse faster.</b>
  */

class SettingsCache
{
  private static NullSafeHashtable cache;

  private String key;
  private XmlNode settings;
  private boolean loaded;
  private boolean expired;
  ScheduledTask expiryTask;

  public static synchronized XmlNode get(String filename)
  {
    if (cache == null) cache = new NullSafeHashtable(2);
    SettingsCache cacheRecord = (SettingsCache)cache.get(filename);
    // An expired record is never revived. Control falls through and a fresh record replaces it in
    // the table under the same file name.
    if (cacheRecord != null) synchronized (cacheRecord)
    {
      if (!cacheRecord.isExpired()) return cacheRecord.getSettings();
    }
    cacheRecord = new SettingsCache(filename);
    cache.put(filename, cacheRecord);
    return cacheRecord.getSettings();
  }

  private SettingsCache(String filename)
  {
    key = filename;
    loaded = false;
    expired = false;
  }

  final synchronized void expire()
  {
    if (expired) return;
    expired = true;
    loaded = false;
    if (expiryTask != null)
    {
      expiryTask.cancelSafely();
      expiryTask = null;
    }
    settings = null;
  }

  public boolean isExpired()
  {
    return expired;
  }

  public synchronized XmlNode getSettings()
  {
    if (expired) return null;
    if (expiryTask != null) expiryTask.cancelSafely();
    // the record expires two minutes after its last access
    expiryTask = new ExpiryTask(this);
    // Every access cancels the pending task and schedules a new one, so the tree lives until two
    // minutes pass with no getSettings call.
    TimerRegistry.getInstance().getDefaultGroup().attachOnce(expiryTask, 120000L);
    if (!loaded)
    {
      settings = new XmlFile(key).load();
      loaded = true;
    }
    return settings;
  }

}
