/*
 * Package-private constants for local, server and backup settings sources.
 */
package CVS.quotes;

enum SettingsSource
//===============
{
  SETTINGS_LOCAL,
  SETTINGS_SERVER,
  SETTINGS_BACKUP;
}
