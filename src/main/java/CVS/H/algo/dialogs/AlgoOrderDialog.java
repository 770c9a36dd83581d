/*
 * Shows an AlgoEntryPanel above OK/Cancel buttons and records whether the user confirmed. OK
 * succeeds only once an instrument and an account with a non-empty id are chosen. The setup is
 * then written into the AlgoState and the dialog closes. Callers check isConfirmed and read
 * getValues afterwards.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.algo.AlgoState;
import CVS.i18n.Messages;
import CVS.orderentry2.AccountDescription;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

import qst.trading.params.ParamsSet;
import qst.trading.params.ValuesSet;

public class AlgoOrderDialog extends PopupContent {

  private final OkCancelPane buttons;
  private final AlgoEntryPanel algoPanel;
  private boolean confirmed;

  public AlgoOrderDialog(String title, ParamsSet params, AlgoState setup) {
    this(title, params, null, setup);
  }

  public AlgoOrderDialog(String title, ParamsSet params, ValuesSet values, AlgoState setup) {
    this.setTitle(title);
    confirmed = false;
    buttons = new OkCancelPane();
    buttons.addListener(this.getActionListener());

    algoPanel = new AlgoEntryPanel(params, values, setup);

    layoutComponents();
  }

  @Override
  public void destroy() {
    if (canClose()) return;
    buttons.removeListener(getActionListener());
    buttons.destroy();
    super.destroy();
  }

  @Override
  protected void beforeShow() {
    // Fitting happens just before display, once AlgoEntryPanel has set its preferred size.
    this.fitToScreen();
  }

  private void layoutComponents() {
    this.setLayout(new BorderLayout(10, 10));
    this.add(algoPanel, BorderLayout.CENTER);
    this.add(buttons, BorderLayout.SOUTH);
    this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
  }

  @Override
  protected void onCommand(String ident) {
    // Each failed check shows an error window and returns without closing, so the user can correct
    // the choice. The setup is applied only after both checks pass.
    if (ident.equals("Ok")) {
      if (algoPanel.getInstrument() == null) {
        String message = Messages.getMessage("OrderEntry", "id_valid_instrument_required");
        MessageWindow mw = new MessageWindow(message, MessageWindow.errorLevel);
        mw.showDialog(this, Messages.getMessage("General", "Error"), true);
        return;
      }

      if (!hasAccount(algoPanel.getAccount())) {
        String message = Messages.getMessage("OrderEntry", "id_valid_account_required");
        MessageWindow mw = new MessageWindow(message, MessageWindow.errorLevel);
        mw.showDialog(this, Messages.getMessage("General", "Error"), true);
        return;
      }

      algoPanel.applySetup();
      confirmed = true;
      this.requestClose();
    } else if (ident.equals("Cancel")) {
      confirmed = false;
      this.requestClose();
    }
  }

  /**
   * An account counts only if it is present and its id is non-empty.
   */
  private boolean hasAccount(AccountDescription description) {
    return description != null && !description.getId().isEmpty();
  }

  public boolean isConfirmed() {
    return confirmed;
  }

  /**
   * Read live from the editors, so the values are whatever the editors hold when this is called,
   * whether the user confirmed or not.
   */
  public ValuesSet getValues() {
    return algoPanel.getValues();
  }

}
