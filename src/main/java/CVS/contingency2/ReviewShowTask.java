/*
 * Runs showReview on the event thread when InteractivePlaceOrder calls it from another thread.
 */
package CVS.contingency2;

import CVS.util.RunnableTask;

import java.util.Objects;

class ReviewShowTask
  extends RunnableTask
{
  final InteractivePlaceOrder operation;



  ReviewShowTask(InteractivePlaceOrder operation)
  {
    Objects.requireNonNull(operation);
    this.operation = operation;
  }



  @Override
  protected void execute()
  {
    operation.showReview();
  }
}
