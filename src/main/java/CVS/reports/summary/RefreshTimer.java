package CVS.reports.summary;

import CVS.eventbased.strikes.InstrumentData;
import CVS.util.ScheduledTask;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Timer task that batches the panel's refreshes: instrument events only queue their rows, and each
 * tick redraws the groups of the queued rows and recomputes the totals once.
 */
class RefreshTimer extends ScheduledTask
{
  final SummaryPanel panel;
  private final Set pending = new LinkedHashSet();

  RefreshTimer(SummaryPanel panel) {
    this.panel = panel;
  }

  /** Queues the instrument for the next tick; a row queued twice is refreshed once. */
  void requestUpdate(InstrumentData instrument) {
    synchronized (pending) {
      pending.add(instrument);
    }
  }

  @Override
  public void execute() {
    List rows;
    synchronized (pending) {
      if (pending.isEmpty()) {
        return;
      }
      rows = new ArrayList(pending);
      pending.clear();
    }
    panel.refreshGroups(rows);
    panel.refresh();
  }
}
