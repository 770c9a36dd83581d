/*
 * Button whose command string is a quantity step. A left or double click asks the QuantityListener
 * to add the command; a right click asks it to set it. Any Exception, including the one thrown
 * when dispose has cleared the listener, is reported instead of propagated.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.ComponentButton;
import CVS.util.ErrorReporter;

class QuantityButton extends ComponentButton {

  private QuantityListener listener;

  public QuantityButton(String cmd, QuantityListener l) {
    super(cmd);
    listener = l;
  }

  @Override
  public void dispose() {
    listener = null;
    super.dispose();
  }

  @Override
  protected void onClick() {
    try {
      listener.addQuantity(getCommand());
    } catch (Exception e) {
      ErrorReporter.report(e, getClass(), "Trade Ticket - Quantity Button - mouse left clicked");
    }
  }

  @Override
  protected void onDoubleClick() {
    onClick();
  }

  @Override
  protected void onRightClick() {
    try {
      listener.setQuantity(getCommand());
    } catch (Exception e) {
      ErrorReporter.report(e, getClass(), "Trade Ticket - Quantity Button - mouse right clicked");
    }
  }

}
