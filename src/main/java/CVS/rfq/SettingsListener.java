/*
 * Receives the popup's edited settings once the user confirms saving them as default or applying
 * them to all frames.
 */
package CVS.rfq;

interface SettingsListener
{
  void applyToAll (RfqModule settings);
  void saveAsDefault (RfqModule settings);
}
