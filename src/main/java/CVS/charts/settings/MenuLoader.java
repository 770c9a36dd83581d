/*
 * Loads a ConditionPanel's classic and custom indicators as a LargeOperation, then builds the
 * panel. doWork fills two fresh lists through owner.loadIndicatorList. complete copies them into
 * the owner's lists, calls buildLayout, revalidates and calls onAction.
 */
package CVS.charts.settings;

import CVS.collections.ObjectList;
import CVS.util.LargeOperation;

class MenuLoader extends LargeOperation {
  /**
   * The five strings are stored and passed to buildLayout unchanged and in the same order. By
   * position they are the title, comparison, first value, second value and operator.
   */
  MenuLoader(ConditionPanel owner, String closeTitle, String highTitle, String lowTitle, String openTitle, String indicatorsTitle) {
    this.closeTitle = closeTitle;
    this.highTitle = highTitle;
    this.lowTitle = lowTitle;
    this.openTitle = openTitle;
    this.indicatorsTitle = indicatorsTitle;
    this.owner = owner;
  }

  ObjectList classicList = new ObjectList();
  ObjectList customList = new ObjectList();
  final String closeTitle, highTitle, lowTitle, openTitle, indicatorsTitle;
  final ConditionPanel owner;

  @Override
  public void prepare() {
  }

  @Override
  public void doWork() {
    classicList = owner.loadIndicatorList("Classic");
    customList = owner.loadIndicatorList("Custom");
  }

  @Override
  public void complete() {
    // Must come before buildLayout, whose menu builders read classicIndicators and
    // customIndicators.
    owner.classicIndicators.addAll(classicList.getView());
    owner.customIndicators.addAll(customList.getView());
    owner.buildLayout(closeTitle, highTitle, lowTitle, openTitle, indicatorsTitle);
    owner.revalidate();
    owner.onAction();
  }
}
