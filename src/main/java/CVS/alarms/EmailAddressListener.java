/*
 * Callback pair reporting an email address being added or removed.
 */
package CVS.alarms;

public interface EmailAddressListener {
  void onAddressAdded(String address);

  void onAddressRemoved(String address);
}
