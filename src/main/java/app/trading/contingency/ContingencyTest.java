package app.trading.contingency;

import CVS.collections.ObjectList;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingencies.TestTask;
import CVS.contingency.ContainerInterrogator;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.order.ExecutionMode;
import CVS.order.Side;
import CVS.orderentry2.AccountDescription;
import CVS.quotes.QuoteModel;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.function.BooleanSupplier;

/**
 * Base of the contingency test scenarios: the steps shown for a scenario, and the helpers its
 * execute() runs through the controller. Each helper calls fail() and returns null, false or the
 * count reached when its step does not succeed, so a scenario returns at the first failed step.
 */
public class ContingencyTest extends TestTask
{
  /** How long a helper waits for the book or a contingency to reach the expected state. */
  private static final long WAIT_TIMEOUT = 10 * 1000;

  public ContingencyTest(String testName, String key)
  {
    super(testName, key);
  }

  public String getTestName()
  {
    return getInstance();
  }

  /**
   * Adds a line to the script of steps that the scenario shows.
   */
  protected void addStep(String step)
  {
    appendLog(step);
  }

  /**
   * Runs after a contingency was attached: gives it time to register and place its orders.
   */
  protected void onAttached()
  {
    pause();
  }

  // polls the condition until it holds or the timeout passes
  private boolean waitUntil(BooleanSupplier condition)
  {
    long expTime = System.currentTimeMillis() + WAIT_TIMEOUT;
    while (!condition.getAsBoolean())
    {
      if (System.currentTimeMillis() > expTime)
      {
        return false;
      }
      try
      {
        Thread.sleep(10);
      }
      catch (InterruptedException x)
      {
        return condition.getAsBoolean();
      }
    }
    return true;
  }

  private void reportError(Throwable th, String reason)
  {
    ErrorReporter.report(th, getClass(), "CONT - test: " + getTestName());
    fail(reason);
  }

  protected AccountDescription loadAccount(ContingencyController controller, TestLogger logger)
  {
    AccountDescription account = null;
    try
    {
      account = controller.getAccount();
      if (account == null)
      {
        fail("no paper trading account");
      }
      else
      {
        controller.logAccount();
      }
    }
    catch (Throwable th)
    {
      reportError(th, "exception while loading the account");
    }
    return account;
  }

  protected Contract loadContract(String name, ContingencyController controller, TestLogger logger)
  {
    Contract contract = null;
    try
    {
      contract = controller.findContract(name);
      if (contract == null)
      {
        fail("contract not found: " + name);
      }
    }
    catch (Throwable th)
    {
      reportError(th, "exception while loading the contract");
    }
    return contract;
  }

  // waits until the quote shows both a bid and an ask to price the orders from
  private boolean awaitPrices(QuoteModel quote)
  {
    return waitUntil(() -> {
      PriceSnapshot snapshot = new PriceSnapshot(quote);
      return !Double.isNaN(snapshot.getDisplayBid()) && !Double.isNaN(snapshot.getDisplayAsk());
    });
  }

  /**
   * Returns the prices of the contract once its quote has a bid and an ask, for pricing the
   * orders on the given side.
   */
  protected PriceSnapshot loadRange(Side side, Contract contract, ContingencyController controller,
                                    TestLogger logger)
  {
    PriceSnapshot snapshot = null;
    try
    {
      QuoteModel quote = controller.getQuote(contract);
      if (quote == null || !awaitPrices(quote))
      {
        fail("no prices for " + contract.getName());
        return null;
      }
      snapshot = new PriceSnapshot(quote);
      logger.log("Prices: " + side + " bid = " + snapshot.getDisplayBid() + ", ask = " + snapshot.getDisplayAsk());
    }
    catch (Throwable th)
    {
      reportError(th, "exception while loading the prices");
    }
    return snapshot;
  }

  /**
   * Returns the controller that moves the contract's market, once its quote has a bid and an ask.
   */
  protected PricesController loadPricesController(Side side, Contract contract, ContingencyController controller,
                                                  TestLogger logger)
  {
    PricesController prices = null;
    try
    {
      QuoteModel quote = controller.getQuote(contract);
      if (quote == null || !awaitPrices(quote))
      {
        fail("no prices for " + contract.getName());
        return null;
      }
      prices = controller.getController(quote);
      if (prices == null)
      {
        fail("no prices controller for " + contract.getName());
      }
    }
    catch (Throwable th)
    {
      reportError(th, "exception while loading the prices controller");
    }
    return prices;
  }

  /**
   * Fills the order by the quantity and waits until the fill shows on the order and among the
   * positions. Returns the order as the book holds it after the fill.
   */
  protected CVSOrder fillOrder(CVSOrder order, int quantity, ContingencyController controller, TestLogger logger)
  {
    CVSOrder filled = null;
    try
    {
      OrderFillWaiter waiter = new OrderFillWaiter(order, quantity);
      boolean done;
      try
      {
        filled = controller.fillOrder(order, quantity);
        done = filled != null && waiter.awaitOutcome();
      }
      finally
      {
        waiter.unregister();
      }

      if (!done)
      {
        fail("order not filled: +" + quantity);
        return null;
      }

      CVSOrder current = controller.getOrder(order.getThisOrderId());
      if (current != null)
      {
        filled = current;
      }
    }
    catch (Throwable th)
    {
      reportError(th, "exception while filling the order");
      filled = null;
    }
    return filled;
  }

  // replaces the order with a ticket of the same side, contract and type
  private CVSOrder replaceOrder(CVSOrder order, int quantity, double price, ContingencyController controller)
  {
    MultiLegOrder ticket = controller.createEntry(order.getBuySell(), quantity, order.getContract(), price,
                                                  order.getOrderKind());
    if (ticket == null)
    {
      fail("replace ticket not created");
      return null;
    }

    CVSOrder replaced = controller.replaceOrder(order, ticket);
    if (replaced == null)
    {
      fail("order not replaced");
    }
    return replaced;
  }

  protected CVSOrder replaceOrderPrice(CVSOrder order, double price, ContingencyController controller,
                                       TestLogger logger)
  {
    try
    {
      return replaceOrder(order, order.getTotalQty(), price, controller);
    }
    catch (Throwable th)
    {
      reportError(th, "exception while replacing the order price");
    }
    return null;
  }

  /**
   * Replaces the order's total quantity, keeping its price.
   */
  protected CVSOrder replaceOrderQty(CVSOrder order, int quantity, ContingencyController controller,
                                     TestLogger logger)
  {
    try
    {
      return replaceOrder(order, quantity, order.getPrice(), controller);
    }
    catch (Throwable th)
    {
      reportError(th, "exception while replacing the order quantity");
    }
    return null;
  }

  /**
   * Returns the latest order of the chain of replacements that starts at the order.
   */
  protected CVSOrder replaceTopOrder(CVSOrder order, ContingencyController controller, TestLogger logger)
  {
    CVSOrder top = null;
    try
    {
      top = controller.followReplacements(order);
      if (top == null)
      {
        fail("order not found: " + order.getThisOrderId());
      }
    }
    catch (Throwable th)
    {
      reportError(th, "exception while following the replacements");
    }
    return top;
  }

  protected boolean cancelOrder(CVSOrder order, ContingencyController controller, TestLogger logger)
  {
    try
    {
      if (controller.cancelOrder(order))
      {
        return true;
      }
      fail("order not canceled");
    }
    catch (Throwable th)
    {
      reportError(th, "exception while canceling the order");
    }
    return false;
  }

  /**
   * Returns the fills of the order among the positions, once they show there.
   */
  protected ObjectList fetchPositions(CVSOrder order, ContingencyController controller, TestLogger logger)
  {
    ObjectList[] positions = new ObjectList[1];
    try
    {
      if (!waitUntil(() -> (positions[0] = controller.getPositionsForOrder(order)) != null))
      {
        fail("no positions for the order");
      }
    }
    catch (Throwable th)
    {
      reportError(th, "exception while fetching the positions");
    }
    return positions[0];
  }

  protected XmlNode saveContingency(OrderContingency contingency, ContingencyController controller,
                                    TestLogger logger)
  {
    XmlNode node = null;
    try
    {
      node = controller.saveContingency(contingency);
      if (node == null)
      {
        fail("contingency not saved");
      }
    }
    catch (Throwable th)
    {
      reportError(th, "exception while saving the contingency");
    }
    return node;
  }

  private OrderContingency loaded(OrderContingency contingency)
  {
    if (contingency == null)
    {
      fail("contingency not loaded");
    }
    else
    {
      onAttached();
    }
    return contingency;
  }

  protected OrderContingency loadContingency(XmlNode node, ContingencyController controller, TestLogger logger)
  {
    try
    {
      return loaded(controller.loadContingency(node));
    }
    catch (Throwable th)
    {
      reportError(th, "exception while loading the contingency");
    }
    return null;
  }

  protected OrderContingency loadContingency(XmlNode node, CVSOrder order, ContingencyController controller,
                                             TestLogger logger)
  {
    return loadContingencyForOrder(node, order, controller, logger);
  }

  /**
   * Loads the saved contingency back onto the working order.
   */
  protected OrderContingency loadContingencyForOrder(XmlNode node, CVSOrder order,
                                                     ContingencyController controller, TestLogger logger)
  {
    try
    {
      return loaded(controller.loadContingency(node, order));
    }
    catch (Throwable th)
    {
      reportError(th, "exception while loading the contingency");
    }
    return null;
  }

  /**
   * Loads the saved contingency back onto the fill (a position).
   */
  protected OrderContingency loadContingencyForOrder(XmlNode node, FilledOrder fill,
                                                     ContingencyController controller, TestLogger logger)
  {
    try
    {
      return loaded(controller.loadContingency(node, fill));
    }
    catch (Throwable th)
    {
      reportError(th, "exception while loading the contingency");
    }
    return null;
  }

  protected OrderContingency loadContingencyForAccount(XmlNode node, FilledOrder fill,
                                                       ContingencyController controller, TestLogger logger)
  {
    return loadContingencyForOrder(node, fill, controller, logger);
  }

  protected boolean disconnect(ContingencyController controller, TestLogger logger)
  {
    try
    {
      if (controller.disconnect())
      {
        return true;
      }
      fail("not disconnected");
    }
    catch (Throwable th)
    {
      reportError(th, "exception while disconnecting");
    }
    return false;
  }

  protected boolean reconnect(ContingencyController controller, TestLogger logger)
  {
    try
    {
      if (controller.reconnect())
      {
        return true;
      }
      fail("not reconnected");
    }
    catch (Throwable th)
    {
      reportError(th, "exception while reconnecting");
    }
    return false;
  }

  /**
   * Returns the member of the given type in a compound contingency.
   */
  protected OrderContingency fetchMember(OrderContingency contingency, OrderType type,
                                         ContingencyController controller, TestLogger logger)
  {
    OrderContingency member = null;
    ContainerInterrogator interrogator = new ContainerInterrogator(contingency);
    try
    {
      member = interrogator.getMember(type);
      if (member == null)
      {
        fail("no member: " + type);
      }
    }
    catch (Throwable th)
    {
      reportError(th, "exception while fetching the member");
    }
    finally
    {
      interrogator.release();
    }
    return member;
  }

  /**
   * Returns the contingency's working orders as they stand, possibly none.
   */
  protected ObjectList fetchPlacedOrders(OrderContingency contingency, ContingencyController controller,
                                         TestLogger logger)
  {
    ContainerInterrogator interrogator = new ContainerInterrogator(contingency);
    try
    {
      return interrogator.getPlacedOrders();
    }
    finally
    {
      interrogator.release();
    }
  }

  /**
   * Waits until the contingency has working orders and returns them; the caller releases the list.
   */
  protected ObjectList waitForPlacedOrders(OrderContingency contingency, ContingencyController controller,
                                           TestLogger logger)
  {
    ObjectList[] placed = new ObjectList[1];
    try
    {
      boolean found = waitUntil(() -> {
        if (placed[0] != null)
        {
          placed[0].release();
        }
        placed[0] = fetchPlacedOrders(contingency, controller, logger);
        return placed[0].size() > 0;
      });
      if (!found)
      {
        placed[0].release();
        placed[0] = null;
        fail("no order placed");
      }
    }
    catch (Throwable th)
    {
      reportError(th, "exception while waiting for the placed orders");
      placed[0] = null;
    }
    return placed[0];
  }

  /**
   * Waits until the contingency has a working order and returns the first one.
   */
  protected CVSOrder waitForFirstOrder(OrderContingency contingency, ContingencyController controller,
                                       TestLogger logger)
  {
    ObjectList placed = waitForPlacedOrders(contingency, controller, logger);
    if (placed == null)
    {
      return null;
    }
    CVSOrder first = (CVSOrder) placed.first();
    placed.release();
    logger.log("Placed: " + first);
    return first;
  }

  /**
   * Fills the contingency's working orders, in turn, by the quantity in all. Returns the quantity
   * filled.
   */
  protected int fillPlacedOrders(OrderContingency contingency, int quantity, ContingencyController controller,
                                 TestLogger logger)
  {
    int filled = 0;
    ObjectList placed = waitForPlacedOrders(contingency, controller, logger);
    if (placed == null)
    {
      return filled;
    }
    try
    {
      for (int i = 0; i < placed.size() && filled < quantity; i++)
      {
        CVSOrder order = (CVSOrder) placed.get(i);
        int qty = Math.min(quantity - filled, order.getRemainingQty());
        if (qty <= 0)
        {
          continue;
        }
        if (fillOrder(order, qty, controller, logger) == null)
        {
          return filled;
        }
        filled += qty;
      }
      if (filled != quantity)
      {
        fail("placed orders filled: " + filled + " of " + quantity);
      }
    }
    catch (Throwable th)
    {
      reportError(th, "exception while filling the placed orders");
    }
    finally
    {
      placed.release();
    }
    return filled;
  }

  // the quantities of the contingency: total, entry filled, exit filled, placed, unplaced
  private int[] readQuantities(OrderContingency contingency)
  {
    ContainerInterrogator interrogator = new ContainerInterrogator(contingency);
    try
    {
      return new int[] { interrogator.getEntryTotalQuantity(), interrogator.getFilledQuantity(),
                         interrogator.getExitFilledQuantity(), interrogator.getPlacedQuantity(),
                         interrogator.getUnplacedQuantity() };
    }
    finally
    {
      interrogator.release();
    }
  }

  private static final String[] QUANTITY_NAMES = { "total", "entry filled", "exit filled", "placed", "unplaced" };

  // waits until the quantities match the expected ones (a negative expectation is not checked)
  private boolean verifyQuantities(OrderContingency contingency, int[] expected, TestLogger logger)
  {
    try
    {
      int[][] actual = new int[1][];
      boolean match = waitUntil(() -> {
        actual[0] = readQuantities(contingency);
        for (int i = 0; i < expected.length; i++)
        {
          if (expected[i] >= 0 && expected[i] != actual[0][i])
          {
            return false;
          }
        }
        return true;
      });

      StringBuilder text = new StringBuilder();
      for (int i = 0; i < expected.length; i++)
      {
        if (expected[i] < 0)
        {
          continue;
        }
        if (text.length() > 0)
        {
          text.append(", ");
        }
        text.append(QUANTITY_NAMES[i]).append(' ').append(actual[0][i]);
        if (expected[i] != actual[0][i])
        {
          text.append(" (expected ").append(expected[i]).append(')');
        }
      }
      logger.log("Verify: " + text);

      if (!match)
      {
        fail("verify: " + text);
      }
      return match;
    }
    catch (Throwable th)
    {
      reportError(th, "exception while verifying the contingency");
    }
    return false;
  }

  /**
   * Checks the contingency's entry total, entry filled, exit filled, placed and unplaced
   * quantities.
   */
  protected boolean verifyEntryAndExit(OrderContingency contingency, int total, int entryFilled, int exitFilled,
                                       int placed, int unplaced, ContingencyController controller,
                                       TestLogger logger)
  {
    return verifyQuantities(contingency, new int[] { total, entryFilled, exitFilled, placed, unplaced }, logger);
  }

  /**
   * Checks the contingency's entry total, entry filled, placed and exit filled quantities.
   */
  protected boolean verifyEntryAndExitPlaced(OrderContingency contingency, int total, int entryFilled, int placed,
                                             int exitFilled, ContingencyController controller, TestLogger logger)
  {
    return verifyQuantities(contingency, new int[] { total, entryFilled, exitFilled, placed, -1 }, logger);
  }

  protected boolean verifyEntryFilled(OrderContingency contingency, int entryFilled,
                                      ContingencyController controller, TestLogger logger)
  {
    return verifyQuantities(contingency, new int[] { -1, entryFilled, -1, -1, -1 }, logger);
  }

  protected boolean verifyExitFilled(OrderContingency contingency, int exitFilled,
                                     ContingencyController controller, TestLogger logger)
  {
    return verifyQuantities(contingency, new int[] { -1, -1, exitFilled, -1, -1 }, logger);
  }

  /**
   * Waits until the contingency reaches the status.
   */
  protected boolean verifyStatus(OrderContingency contingency, OrderState2 status, ContingencyController controller,
                                 TestLogger logger)
  {
    try
    {
      boolean match = waitUntil(() -> contingency.getStatus() == status);
      logger.log("Status: " + contingency.getStatus());
      if (!match)
      {
        fail("status " + contingency.getStatus() + ", expected " + status);
      }
      return match;
    }
    catch (Throwable th)
    {
      reportError(th, "exception while verifying the status");
    }
    return false;
  }

  /**
   * Checks that the order was placed by hand, not by a contingency.
   */
  protected boolean verifyManual(CVSOrder order, TestLogger logger)
  {
    boolean manual = order.getContingencyFlag() == ExecutionMode.MANUAL_ORDER;
    logger.log("Manual: " + manual);
    if (!manual)
    {
      fail("order not manual: " + order.getThisOrderId());
    }
    return manual;
  }

  /**
   * Checks that the order was placed by a contingency.
   */
  protected boolean verifyAutomated(CVSOrder order, TestLogger logger)
  {
    ExecutionMode mode = order.getContingencyFlag();
    boolean automated = mode != null && mode != ExecutionMode.MANUAL_ORDER;
    logger.log("Automated: " + automated);
    if (!automated)
    {
      fail("order not automated: " + order.getThisOrderId());
    }
    return automated;
  }
}
