/*
 * Forwards focus loss on the contract field to the owning dialog as the "contract" command, so the
 * dialog reads its widgets back into its state and redraws them.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.event.FocusEvent;

class ContractFocusListener2 extends FocusListenerAdapter {
  final OrderEditorDialog dialog;

  ContractFocusListener2(final OrderEditorDialog orderEditorDialog) {
    super();
    this.dialog = orderEditorDialog;
  }

  /* (non-Javadoc)
   * @see CVS.ComponentsV2.listener.FocusListenerAdapter#handleFocusLost(java.awt.event.FocusEvent)
   */
  @Override
  public void handleFocusLost(FocusEvent e) {
    dialog.onCommand("contract");
  }

}
