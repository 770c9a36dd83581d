/*
 * Splits a list of strategies, at construction time, into StrategyTypeGroup objects, one for each
 * category that also appears in the given types list. Groups keep the order in which their
 * category first occurs among the strategies. getGroups exposes them as a view until release
 * clears every group and then the list.
 */
package CVS.chainpanel;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.util.ErrorReporter;

class StrategyTypesSplitter extends LifecycleObject {

  private ObjectList groups;


  public StrategyTypesSplitter(ObjectListView strategies, ObjectListView types) {
    super();

    this.groups = new ObjectList(types.size());

    try {
      Strategy strategy;
      StrategyType type;
      StrategyTypeGroup group;

      for (int i = 0; i < strategies.size(); i++) {
        strategy = (Strategy) strategies.get(i);
        type = strategy.getCategory();
        // Strategies with no category, or with a category outside the types list, are skipped. For
        // strategies with categories A, B, A, group A gets two items and group B gets one.
        if ((type != null) && (types.indexOf(type) >= 0)) {
          group = findGroup(type);
          if (group == null) {
            group = createGroup(type);
          }

          group.addItem(strategy);
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "QCCB - strategy types splitter - init");
    }
  }


  @Override
  public void release() {
    if (isReleased2()) return;
    try {
      synchronized (this.groups) {
        for (StrategyTypeGroup group : (Iterable<StrategyTypeGroup>) this.groups) {
          group.clearItems();
        }

        this.groups.release();
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "QCCB - strategy types splitter - release");
    }
    super.release();
  }


  public ObjectListView getGroups() {
    return this.groups.getView();
  }


  private StrategyTypeGroup findGroup(StrategyType type) {
    StrategyTypeGroup group = null;
    StrategyTypeGroup candidate;
    for (int i = 0; i < this.groups.size(); i++) {
      candidate = (StrategyTypeGroup) this.groups.get(i);
      // Groups are matched by identity, while membership in the types list above uses indexOf.
      if (candidate.getType() == type) {
        group = candidate;
        break;
      }
    }
    return group;
  }


  private StrategyTypeGroup createGroup(StrategyType type) {
    StrategyTypeGroup group = new StrategyTypeGroup(this, type);
    this.groups.add(group);
    return group;
  }
}
