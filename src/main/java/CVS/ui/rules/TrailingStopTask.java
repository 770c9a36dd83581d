/*
 * Drains the tracker's event queue on each scheduled run. Double events are prices and matter only
 * while a position is being trailed. They either move the best price or, once it has backed off by
 * a rule's tick count, fire an exit on the opposite side. TrailingStopEvent events record the
 * latest stop per resolution. They can fire an entry when not tracking, or a reversal when
 * tracking.
 */
package CVS.ui.rules;

import CVS.collections.ObjectListView;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.Side;
import CVS.chart.NamedItem;
import CVS.util.ScheduledTask;

class TrailingStopTask extends ScheduledTask {
  final TrailingStopTracker tracker;

  TrailingStopTask(TrailingStopTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public void execute() {
    Object event;
    // Pops until the queue is empty, so one run handles everything queued since the last run.
    while ((event = tracker.eventQueue.pop()) != null) {
      if (event instanceof Double) {
        if (!tracker.tracking) continue;

        double cross = ((Double) event).doubleValue();
        Side side = tracker.lastSide;
        // A new high for a buy or a new low for a sell only ratchets the best price and skips the
        // exit check. A side that is neither skips the ratchet.
        if (side == Side.BUY) {
          if (cross > tracker.bestPrice) {
            tracker.bestPrice = cross;
            continue;
          }
        } else if (side == Side.SELL) {
          if (cross < tracker.bestPrice) {
            tracker.bestPrice = cross;
            continue;
          }
        }

        double grid = tracker.instrument.getTickSize();
        // Prices are compared in whole ticks. With tick size 0.25, a best price of 100.00 is tick
        // 400 and 99.25 is tick 397. A buy rule with 3 ticks then passes, since 397 <= 400 - 3.
        long crossTick = Math.round(cross / grid);
        long bestTick = Math.round(tracker.bestPrice / grid);
        if (crossTick == bestTick) continue;

        RuleSet owner = tracker.owner;
        if (owner == null) continue;

        // Exit once the price backs off the best price by a rule's tick count.
        boolean pass = false;
        ObjectListView rules = owner.getRules();
        // Disabled and null rules are skipped. The first enabled rule whose distance is reached
        // ends the loop with pass set.
        for (int i = 0; i < rules.size(); i++) {
          TrailingStopCondition rule = (TrailingStopCondition) rules.get(i);
          if (rule == null) continue;
          if (!rule.isEnabled()) continue;

          int ticks = rule.getTicks();
          pass = false;

          if (side == Side.BUY) {
            if (crossTick <= (bestTick - ticks)) pass = true;
          } else if (side == Side.SELL) {
            if (crossTick >= (bestTick + ticks)) pass = true;
          }

          if (pass == true) break;
        }

        if (pass) {
          Side orderSide = OrderEntryUtilities.getOppositeSide(side);
          // The exit key carries the opposite side, the current time and period 0. With a null
          // source, trigger labels the point "trailing stop" and toggles tracking off.
          ContractKey key = new ContractKey(orderSide, System.currentTimeMillis(), 0);
          tracker.trigger(null, key);
        }
        continue;
      }

      if (event instanceof TrailingStopEvent) {
        TrailingStopEvent change = (TrailingStopEvent) event;
        TrailingStopSource source = change.source;
        ContractKey newStop = change.newStop;
        ContractKey oldStop = change.oldStop;

        NamedItem trigger = source.getTrigger();
        // True while no position is being trailed, so a stop change may open one.
        boolean enabledOnStart = !tracker.tracking;

        String resolution = RuleUtils.resolutionKey(trigger);

        if (enabledOnStart) {
          // The first stop seen for a resolution, or a stop matching the previous one, is only
          // recorded.
          if (oldStop == null) {
            tracker.stopsByKey.put(resolution, newStop);
            continue;
          }

          if (newStop.matches(oldStop)) {
            tracker.stopsByKey.put(resolution, newStop);
            continue;
          }

          // The check runs against the stored stops before the new stop replaces this resolution's
          // entry. The entry fires with the previous stop.
          boolean pass = tracker.hasMatchingStop(source, oldStop);
          tracker.stopsByKey.put(resolution, newStop);
          if (pass) tracker.trigger(source, oldStop);
        } else {
          // While tracking, a stop on a side other than the current position's, agreed by all
          // resolutions of some rule, fires again and toggles tracking.
          tracker.stopsByKey.put(resolution, newStop);

          if (newStop.getInstrument() != null) {
            if ((tracker.lastSide != newStop.getInstrument()) && tracker.hasMatchingStop(source, newStop)) {
              tracker.trigger(source, newStop);
            }
          }
        }
      }
    }
  }
}
