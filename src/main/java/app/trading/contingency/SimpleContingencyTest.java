/*
 * Test step that asks the controller to create a contingency for an account and base order, and
 * fails the test with a separate message for a null result and for a thrown error.
 */
package app.trading.contingency;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.order.algo.AbstractOrder;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

public class SimpleContingencyTest extends ContingencyTest
{
  public SimpleContingencyTest(String testName, String key)
  {
    super(testName, key);
  }

  protected OrderContingency createContingency(AccountDescription accountDescription, AbstractOrder baseOrder,
                                               ContingencyController controller, TestLogger logger)
  {
    OrderContingency createdContingency = null;
    try
    {
      createdContingency = controller.createContingency(accountDescription, baseOrder);
      if (createdContingency == null)
      {
        fail("cannot create the contingency");
      }
    }
    catch (Throwable th)
    {
      // The throwable is reported under the test name before the generic failure, so its cause is
      // kept in the log.
      ErrorReporter.report(th, getClass(), "CONT - test: " + getTestName());
      fail("exception while creating the contingency");
    }

    // createdContingency is still null on every failure path that reaches this return, so callers
    // need to check it before use.
    return createdContingency;
  }
}
