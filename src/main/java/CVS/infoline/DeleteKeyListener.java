/*
 * Removes the portfolio's selected entries when the Delete key is released and ignores other keys;
 * the portfolio reference must not be null.
 */
package CVS.infoline;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class DeleteKeyListener extends KeyListenerAdapter {
  final PortfolioPanel portfolio;

  DeleteKeyListener(PortfolioPanel portfolio) {
    super();
    Objects.requireNonNull(portfolio);

    this.portfolio = portfolio;
  }

  @Override
  public void handleReleased(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_DELETE)
      portfolio.removeSelected();
  }
}
