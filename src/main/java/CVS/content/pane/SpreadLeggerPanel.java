package CVS.content.pane;

import app.ui.exchange.ExchangeSelectionListener;
import CVS.monitor.model.MonitorDataModel;

import java.util.Objects;

/**
 * Tells the detail panel which exchange table the user selected, so its footer counts that
 * table's instruments.
 */
class SpreadLeggerPanel implements ExchangeSelectionListener {
  private final DetailPanel panel;

  SpreadLeggerPanel(final DetailPanel panel) {
    this.panel = Objects.requireNonNull(panel);
  }

  @Override
  public void onExchangeSelected(final MonitorDataModel tableModel) {
    panel.updateCount(tableModel);
  }
}
