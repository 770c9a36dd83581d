/*
 * Queued by ReviewDialog after its first paint to refresh the summary to the popup's width.
 */
package CVS.contingency2;

import CVS.util.RunnableTask;

import java.util.Objects;

class ReviewResizeTask
  extends RunnableTask
{
  final ReviewDialog dialog;



  ReviewResizeTask(ReviewDialog target)
  {
    Objects.requireNonNull(target);
    dialog = target;
  }



  @Override
  protected void execute()
  {
    dialog.updateSummary();
  }
}
