/*
 * Base for algo run dialogs. After the base dialog opens or closes, it notifies every listener
 * registered on the owning AlgoRunner, passing the dialog data as a SessionContext.
 */
package CVS.H.algo.dialogs;

import CVS.algo.SessionContext;

import java.awt.Component;

abstract class AlgoRunDialog extends ClosableDialog {

  final AlgoRunner owner;

  public AlgoRunDialog(AlgoRunner runner, String title, SessionContext object) {
    super(title, object);
    owner = runner;
  }

  @Override
  public void handleClose() {
    super.handleClose();

    owner.listeners.forEach(listener -> {
      ((AlgoRunListener) listener).dialogClosed((SessionContext) getData());
    });
  }

  @Override
  public void showPopupOnTop(final Component parent, boolean steel) {
    super.showPopupOnTop(parent, steel);

    owner.listeners.forEach(listener -> {
      ((AlgoRunListener) listener).dialogOpened((SessionContext) getData());
    });
  }
}
