/*
 * Tears down the shared DeviationsUpdater2 when byte event 2 arrives and ignores every other
 * message.
 */
package CVS.deviations.table;

import CVS.ByteEventListener;

import java.util.Objects;

class ShutdownListener implements ByteEventListener {
  /**
   * Only rejects a null updater; shutdown goes through the static method.
   */
  ShutdownListener (DeviationsUpdater2 updater2)
  {Objects.requireNonNull(updater2);}

  @Override
  public void onEvent (byte messageId) {
    switch (messageId) {
      // message 2 shuts the updater down
      case 2:
	DeviationsUpdater2.shutdown ();
        break;
    }
  }
}
