/*
 * Follows one series for automated trailing stops. Quote updates arrive through an
 * OrderEntryServer subscription, and stop changes arrive from attached sources. Both push into
 * eventQueue, which a repeating TrailingStopTask drains from the "ATS" timer group. The tracker
 * holds the position state the task uses: whether a position is trailed, its side and best price,
 * and the latest and last-fired stops per resolution. trigger builds an order and passes it to
 * every registered ChartPointListener.
 */
package CVS.ui.rules;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Queue2;
import CVS.contract.Contract;
import CVS.r.order.MultiLegOrder;
import CVS.order.Side;
import CVS.chart.NamedItem;
import CVS.orderentry2.OrderEntryServer;
import CVS.util.TimerRegistry;

public class TrailingStopTracker extends LifecycleObject {
  private ObjectList strategy;
  /**
   * Latest stop seen per resolution key, written by the task.
   */
  NullSafeHashtable stopsByKey;
  /**
   * Stop last fired per resolution key; hasMatchingStop uses it so the same stop does not fire
   * twice.
   */
  private NullSafeHashtable stopsByLabel;
  RuleSet owner;
  Side lastSide;
  double bestPrice;
  /**
   * Mixed queue of Double prices and TrailingStopEvent objects, consumed only by the task.
   */
  Queue2 eventQueue;
  double lastPrice;
  private OrderEntryServer ruleSet;
  Contract instrument;
  /**
   * Flipped by every trigger: an entry turns it on, the next trigger turns it off.
   */
  boolean tracking;
  private TrailingStopStateListener stateListener;
  private TrailingStopPriceListener priceListener;
  private TrailingStopTask task;

  public TrailingStopTracker(RuleSet owner) {
    this.owner = owner;
    eventQueue = new Queue2();
    stateListener = new TrailingStopStateListener(this);
    strategy = new ObjectList();
    stopsByKey = new NullSafeHashtable();
    stopsByLabel = new NullSafeHashtable();
    ruleSet = new OrderEntryServer();
    priceListener = new TrailingStopPriceListener(this);
    task = new TrailingStopTask(this);

    ruleSet.addListener(priceListener);
    // The task starts running as soon as the tracker is built; release cancels it.
    TimerRegistry.getInstance().getGroup("ATS").attachRepeating(task, 50L, 50L);
  }

  @Override
  public void release() {
    // A second release returns at once.
    if (isReleased2()) return;
    task.cancelSafely();
    eventQueue.destroy();
    strategy.release();
    stopsByKey.clear();
    stopsByLabel.clear();
    ruleSet.removeListener(priceListener);
    ruleSet.release();
    owner = null;
    super.release();
  }

  public void attach(TrailingStopSource s) {
    // Each attach overwrites the instrument. Sources sharing a manager key share a series, so this
    // is the same contract for all of them.
    instrument = s.getSeries();
    ruleSet.subscribe(instrument);
    s.addListener(stateListener);
  }

  public void detach(TrailingStopSource s) {
    // Unsubscribes the instrument stored by the last attach.
    ruleSet.unsubscribe(instrument);
    s.removeListener(stateListener);
  }

  public void addPointListener(ChartPointListener l) {
    strategy.add(l);
  }

  private void firePoint(String id, MultiLegOrder order, long time, int period) {
    for (int i = 0; i < strategy.size(); i++) {
      ChartPointListener l = (ChartPointListener) strategy.get(i);
      l.onChartPoint(id, order, time, period);
    }
  }

  /**
   * A key without a side does nothing. Otherwise the tracker records the side, restarts the best
   * price from the last quote and toggles tracking. It then stores the stop as last fired under
   * the source's trigger resolution, and notifies the listeners labelled with the source's type
   * name or "trailing stop".
   */
  final void trigger(TrailingStopSource source, ContractKey newStop) {
    Side side = newStop.getInstrument();
    if (side == null) return;
    long time = newStop.getStartTime();
    int period = newStop.getPeriod();
    String id = source != null ? source.getTypeName() : null;

    // The order is built for the stored instrument on the key's side.
    MultiLegOrder order = RuleUtils.createOrder(instrument, side);

    lastSide = side;
    // The trail starts from the last quoted price rather than from the stop's price.
    bestPrice = lastPrice;
    tracking = !tracking;

    if (newStop != null) {
      String resolution = RuleUtils.resolutionKey(source != null ? source.getTrigger() : null);
      stopsByLabel.put(resolution, newStop);
    }

    firePoint(id != null ? id : "trailing stop", order, time, period);
  }

  // An enabled rule matches when every resolution it lists holds a stop on the
  // same side that differs from the one last fired for that resolution.
  final boolean hasMatchingStop(TrailingStopSource source, ContractKey instrument) {
    RuleSet owner = this.owner;
    if (owner == null) return false;

    boolean enabledOnStart = !tracking;
    NamedItem trigger = source.getTrigger();
    ObjectListView rules = owner.getRules();
    for (int i = 0; i < rules.size(); i++) {
      int count = 0;
      TrailingStopCondition rule = (TrailingStopCondition) rules.get(i);
      if (rule == null) continue;
      if (!rule.isEnabled()) continue;

      NamedItem trigger2 = rule.getTriggerResolution();
      // When not tracking, only rules with no trigger resolution, or one matching the source's
      // trigger, are considered. While tracking, every enabled rule is.
      if (!enabledOnStart || trigger2 == null || RuleUtils.isSameResolution(trigger, trigger2)) {
        for (int j = 0; j < rule.resolutionCount(); j++) {
          NamedItem period = rule.getResolution(j);
          String resolution = RuleUtils.resolutionKey(period);

          ContractKey stop1 = (ContractKey) stopsByKey.get(resolution);
          // A resolution with no stop yet ends the count, so that rule fails.
          if (stop1 == null) break;

          ContractKey stop2 = (ContractKey) stopsByLabel.get(resolution);
          // A resolution whose stored stop matches the one last fired also ends the count.
          if (stop2 != null && stop2.matches(stop1)) break;

          // Sides are compared by identity.
          if (stop1.getInstrument() == instrument.getInstrument()) {
            count++;
          } else {
            break;
          }
        }
        // For example, a rule with two resolutions that both hold unfired buy stops, checked with
        // a buy key, reaches 2 == 2 and matches. A rule with no resolutions matches at 0 == 0.
        if (count == rule.resolutionCount()) return true;
      }
    }
    return false;
  }
}
