/*
 * Opens the run dialog for one algo session and reports whether it is showing. The constructor
 * fixes the mode from the context's runtime type: AlgoSession2 means realtime, anything else
 * backtest. showDialog builds the matching dialog, and those dialogs read the listeners list here
 * to send open and close events.
 */
package CVS.H.algo.dialogs;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.algo.ui2.Translations;
import CVS.algo.AlgoSession2;
import CVS.algo.RunMode;
import CVS.algo.SessionContext;

import java.awt.Component;

public class AlgoRunner extends LifecycleObject {

  final ObjectList listeners;

  private final RunMode mode;
  private SessionContext algo;

  private AlgoRunDialog dialog;

  public AlgoRunner(SessionContext obj) {
    algo = obj;

    // TAG - create all resources
    mode = (obj instanceof AlgoSession2) ? RunMode.REALTIME : RunMode.BACKTEST;
    listeners = new ObjectList(1);
  }

  @Override
  public void release() {

    if (isReleased2())
      return;
    // TAG - release all resources

    listeners.release();

    super.release();
  }

  public void showDialog(Component parent) {
    String title = Translations.translate("trading algo") + " - " + algo.getTradingId();

    AlgoRunDialog dialog = null;

    if (mode == RunMode.BACKTEST)
      dialog = new BacktestRunDialog(this, title, algo);
    else if (mode == RunMode.REALTIME)
      dialog = new RealtimeRunDialog(this, title, algo);

    dialog.showPopupOnTop(parent, false);

    // Each call makes a new dialog and replaces this reference, so closeDialog and isRunning act
    // only on the latest one.
    this.dialog = dialog;
  }

  public void closeDialog() {
    this.dialog.requestClose();
  }

  public boolean isRunning() {
    return (this.dialog == null) ? false : this.dialog.isPopupVisible();
  }

  public void addListener(AlgoRunListener listener) {
    listeners.add(listener);
  }

}
