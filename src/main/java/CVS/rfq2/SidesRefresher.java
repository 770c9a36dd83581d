/*
 * Monitor task that sets the simple panel's action bid and ask sources from its entry panels each
 * time it runs. For a taker they are swapped, mirroring the reversed columns.
 */
package CVS.rfq2;

import CVS.util.MonitorTask;

import java.util.Objects;

class SidesRefresher extends MonitorTask {
  final RfqSimplePanel panel;

  SidesRefresher(RfqSimplePanel panel) {
    super();
    Objects.requireNonNull(panel);
    this.panel = panel;
  }

  @Override
  protected void execute() {
    panel.actionPanel.setBidSource(panel.taker ? panel.askPanel.getSource() : panel.bidPanel.getSource());
    panel.actionPanel.setAskSource(panel.taker ? panel.bidPanel.getSource() : panel.askPanel.getSource());
  }
}
