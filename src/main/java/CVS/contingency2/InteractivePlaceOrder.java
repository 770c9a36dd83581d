package CVS.contingency2;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;

/**
 * Shows the review popup for an interactive place order operation and keeps the outcome
 * chosen by the operator.
 */
class InteractivePlaceOrder
  extends LifecycleObject
{
  private InteractiveOrderOperation owner;
  private ReviewDialog review;
  /**
   * Volatile because showReview writes it on the event thread, while reviewOutcome callers may
   * read it on another thread.
   */
  private volatile ReviewResult outcome;


  
  /**
   * Constructor takes the owning operation used for the review dialog.
   */
  public InteractivePlaceOrder(InteractiveOrderOperation operation)
  {
    owner = operation;
    outcome = ReviewResult.DO_NOTHING;
  }




  /**
   * Destroy any open review and drop the owning operation.
   */
  @Override
  public void release()
  {
    if (isReleased2())
      return;
    if (review != null)
    {
      review.destroy();
      review = null;
    }
    owner = null;
    super.release();
  }



  /**
   * Return the outcome selected by the operator once the review completes.
   */
  public ReviewResult getOutcome()
  {
    return outcome;
  }



  /**
   * Display the review dialog when running within the UI and return the resulting
   * outcome.
   */
  public ReviewResult reviewOutcome()
  {
    try
    {
      // In console or servlet mode no popup is shown, and the outcome stays DO_NOTHING.
      if (!ProductConfig.isConsoleOrServlet())
        showReview();
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "CONT - interactive place order operation review");
    }
    return getOutcome();
  }



  /**
   * Show the review dialog. Off the event thread it waits for an active window and then
   * runs again on the event thread.
   */
  final void showReview()
  {
    // Off the event thread, this polls every 10 ms until a window is active or the object is
    // released; an interrupted sleep ends the wait. invokeAndWait then blocks until showReview
    // returns on the event thread.
    if (!SwingUtils.isOnEventThread())
    {
      Component window = CVSApplication.getInstance().getActiveWindow2();
      while (window == null && !isReleased2())
      {
        try
        {
          Thread.sleep(10);
        }
        catch (Throwable t)
        {
          break;
        }
        window = CVSApplication.getInstance().getActiveWindow2();
      }

      ReviewShowTask task = new ReviewShowTask(this);
      SwingUtils.invokeAndWait(task);
      return;
    }

    InteractiveOrderOperation operation = owner;
    // The popup is shown only while the operation is still in the REVIEWING state.
    if (operation == null || operation.getState() != ContingentOrderState.REVIEWING)
      return;

    try
    {
      Component window = CVSApplication.getInstance().getActiveWindow2();
      if (window == null)
        window = CVSApplication.getInstance().getWorkspacesFrame();
      review = new ReviewDialog(operation);
      review.showPopupOnTop(window, true);
      // The outcome is copied before the dialog is destroyed.
      outcome = review.getOutcome();
      review.destroy();
      review = null;
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "CONT - show the ineractive place order review");
      if (review != null)
      {
        review.destroy();
        review = null;
      }
    }
  }



  /**
   * Close the active review dialog.
   */
  public void closeReview()
  {
    ReviewDialog dialog = review;
    if (dialog != null)
      dialog.close();
  }



  /**
   * Ask the active review dialog to refresh its summary.
   */
  public void resizeReview()
  {
    ReviewDialog dialog = review;
    if (dialog != null)
      dialog.updateSummary();
  }
}
