/*
 * Loads settings as raw HashMaps from local, server, backup or default sources for a given
 * ObjectListView model, and saves a model to local or backup storage.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;

import java.util.HashMap;

public interface SettingsStore
//============================
{
  HashMap getLocalSettings(ObjectListView modelsettings);

  HashMap getServerSettings(ObjectListView modelsettings);

  void saveLocalSettings(ObjectListView modeltolocal);

  HashMap getBackupSettings(ObjectListView modelsettings);

  HashMap getDefaultSettings(ObjectListView modelsettings);

  void saveBackupSettings(ObjectListView modelsettings);
}
