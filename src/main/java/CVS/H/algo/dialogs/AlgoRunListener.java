/*
 * Receives the session context when an algo run dialog opens or closes.
 */
package CVS.H.algo.dialogs;

import CVS.algo.SessionContext;

public interface AlgoRunListener {

  void dialogOpened(SessionContext algo);

  void dialogClosed(SessionContext algo);
}
