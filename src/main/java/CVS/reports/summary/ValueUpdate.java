/*
 * Task that carries one card and one value, so setValue can run again on the event thread.
 */
package CVS.reports.summary;

import CVS.contract.Money;
import CVS.util.RunnableTask;

class ValueUpdate extends RunnableTask
{
  final Money value;
  final SummaryCard card;

  ValueUpdate(SummaryCard summaryCard, Money money) {
    this.value = money;
    this.card = summaryCard;
  }

  @Override
  protected void execute() {
    card.setValue(value);
  }
}
