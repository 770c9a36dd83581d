/*
 * Test step that asks the controller to create a contingency for an account and child order, and
 * fails the test when nothing is returned or creation throws.
 */
package app.trading.contingency;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.order.algo.AbstractOrder;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

public class OrderContingencyCreateTest extends OrderContingencyTest
{
  public OrderContingencyCreateTest(String testName, String key)
  {
    super(testName, key);
  }

  protected OrderContingency createContingency(AccountDescription accountDescription, AbstractOrder childOrder,
                                               ContingencyController controller, TestLogger logger)
  {
    OrderContingency cont = null;
    try
    {
      cont = controller.createContingency(accountDescription, childOrder);
      if (cont == null)
      {
        fail("cannot create the contingency");
      }
    }
    catch (Throwable th)
    {
      // Any throwable is reported with the test name before the generic failure message, so the
      // cause is kept in the log.
      ErrorReporter.report(th, getClass(), "CONT - test: " + getTestName());
      fail("exception while creating the contingency");
    }

    // cont is still null on every failure path that reaches this return, so callers need to check
    // it.
    return cont;
  }
}
