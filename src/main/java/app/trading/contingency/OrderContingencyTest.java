/*
 * Shared test helpers that place a base order through the controller and attach a contingency to
 * it, either to a live order entry or to a fill. Each helper turns a null result, a rejection or a
 * thrown error into a fail call with its own message, and reports throwables under the test name.
 * On failure a helper returns null, so the calling test can stop. A successful attach also calls
 * onAttached.
 */
package app.trading.contingency;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.AbstractOrder;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;
import app.order.text.OrderStatusHelper;

public class OrderContingencyTest extends ContingencyTest
{
  public OrderContingencyTest(String testName, String key)
  {
    super(testName, key);
  }

  protected CVSOrder placeOrder(Side side, int quantity, Contract contract, double price,
                                ContingencyController controller, TestLogger logger)
  {
    // Defaults the order type to LIMIT.
    return placeOrder(side, quantity, contract, price, OrderType.LIMIT, controller, logger);
  }

  protected CVSOrder placeOrder(Side side, int quantity, Contract contract, double price, OrderType orderType,
                                ContingencyController controller, TestLogger logger)
  {
    CVSOrder baseOrderEntry = null;
    try
    {
      // Placing is two steps, building the ticket and then submitting it; each null result has its
      // own failure message, which shows in the log which step broke.
      MultiLegOrder baseTicket = controller.createEntry(side, quantity, contract, price, orderType);
      if (baseTicket == null)
      {
        fail("ticket not created");
        return null;
      }

      baseOrderEntry = controller.placeOrder(baseTicket);
      if (baseOrderEntry == null)
      {
        fail("order not placed");
        return null;
      }

      // A placed order can still come back rejected, and it is returned only when it is not.
      if (OrderStatusHelper.isRejected(baseOrderEntry))
      {
        fail("order rejected");
        return null;
      }
    }
    catch (Throwable th)
    {
      ErrorReporter.report(th, getClass(), "CONT - test: " + getTestName());
      // There is no explicit return here, so control falls through with whatever baseOrderEntry
      // already holds, which is null if the ticket step threw.
      fail("exception while preparing");
    }

    return baseOrderEntry;
  }

  /**
   * Attaches to an order that is already placed, identified by its entry; the overload below
   * attaches to a fill instead.
   */
  protected OrderContingency attachContingency(AbstractOrder baseOrder, CVSOrder baseOrderEntry,
                                               ContingencyController controller, TestLogger logger)
  {
    OrderContingency attachedContingency = null;
    try
    {
      attachedContingency = controller.attachContingency(baseOrder, baseOrderEntry);
      if (attachedContingency == null)
      {
        fail("cannot attach the contingency");
      }
      else
      {
        // An exception thrown by onAttached is caught below and reported as an attach failure, yet
        // the contingency is still returned.
        onAttached();
      }
    }
    catch (Throwable th)
    {
      ErrorReporter.report(th, getClass(), "CONT - test: " + getTestName());
      fail("exception while attaching the contingency");
    }

    return attachedContingency;
  }

  /**
   * Same flow as the entry overload, but the attach is keyed to a fill of the base order.
   */
  protected OrderContingency attachContingency(AbstractOrder baseOrder, FilledOrder baseFill,
                                               ContingencyController controller, TestLogger logger)
  {
    OrderContingency attachedContingency = null;
    try
    {
      attachedContingency = controller.attachContingency(baseOrder, baseFill);
      if (attachedContingency == null)
      {
        fail("cannot attach the contingency");
      }
      else
      {
        onAttached();
      }
    }
    catch (Throwable th)
    {
      ErrorReporter.report(th, getClass(), "CONT - test: " + getTestName());
      fail("exception while attaching the contingency");
    }

    return attachedContingency;
  }
}
