/*
 * Keeps one Connection to an administrative server and turns account edits into XML requests.
 * login opens the connection and authenticates. After that, each public method builds a request
 * element, usually with a FIX execution report as its character data, and sends it with a timeout
 * argument of 30000 or 0. Status changes are broadcast to the registered AdminListeners.
 * getAccountData and parseAccountData rebuild an OrderRegistry from a reply, and restoreAccount
 * writes such a registry back into an account: it clears the account, then sends balance, deposit,
 * orders, fills and open positions in that order.
 */
package CVS.r.api;

import CVS.ProductConfig;
import CVS.Language;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.connection2.Connection;
import CVS.order.AccountField;
import CVS.order.ConnectionState;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.order.text.OeLogger;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.fix.codes.ExecutionReportBuilder;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.MsgType;
import CVS.fix.orderentry.FixFill;
import CVS.fix.orderentry.FixPosition;
import CVS.r.order.AccountSettings;
import CVS.r.order.CashBalance;
import CVS.r.order.Order;
import CVS.r.order.OrderDraft2;
import CVS.r.order.OrderRecord;
import CVS.r.order.OrderRegistry;
import CVS.r.order.Security;
import CVS.codec.OrderFactory;
import CVS.xml.XmlNode;

import java.util.Currency;
import java.util.Enumeration;
import java.util.Vector;

public class AdminClient
{
  //------------------------------------------------------------------------------------------
  // Connection
  //------------------------------------------------------------------------------------------
  private Connection connection = new Connection();
  /**
   * Listeners called by the notify methods; removeListener goes through removeIdentity, so it
   * takes an object, not a match by equals.
   */
  private ObjectList listeners;
  /**
   * Only DISCONNECTED lets login proceed; every assignment in this class is followed by
   * notifyStatusChanged with the new value.
   */
  ConnectionState status;

  /**
   * These five fields are overwritten by each login call before the status check, so a refused
   * login still replaces them.
   */
  private String host;
  private int port;
  private String firm;
  private String user;
  private String password;

  /**
   * Built with a reference to this client and added to the connection's listeners in the
   * constructor.
   */
  private ConnectionListener connectionListener = new ConnectionListener(this);

  
  //------------------------------------------------------------------------------------------
  // Constructor
  //------------------------------------------------------------------------------------------
  public AdminClient()
  {
    listeners = new ObjectList();
    connection.addListener(connectionListener);
    status = ConnectionState.DISCONNECTED;

    // Timestamps in the connection log use a two-digit year and run down to milliseconds.
    OeLogger logger = new OeLogger("PTE");
    logger.setDateFormat(new java.text.SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS"));
    connection.setLogger(logger);
  }

  public void addListener(AdminListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(AdminListener listener)
  {
    listeners.removeIdentity(listener);
  }

  /**
   * The notify methods cast the list to AdminListener without a check, so it must hold only
   * listeners; a listener that throws stops delivery to those after it.
   */
  void notifyAccountLoaded(Security security)
  {
    for(AdminListener listener : (Iterable<AdminListener>) listeners)
      listener.onAccountLoaded(security);
  }

  void notifyAccountChanged(Security security)
  {
    for(AdminListener listener : (Iterable<AdminListener>) listeners)
      listener.onAccountChanged(security);
  }

  void notifyStatusChanged(ConnectionState status)
  {
    for(AdminListener listener : (Iterable<AdminListener>) listeners)
      listener.onStatusChanged(status);
  }

  /**
   * Errors reach listeners through onMessage with the header and text passed unchanged.
   */
  void notifyError(String header, String message)
  {
    for(AdminListener listener : (Iterable<AdminListener>) listeners)
      listener.onMessage(header, message);
  }

  //------------------------------------------------------------------------------------------
  // Public methods
  //------------------------------------------------------------------------------------------
  public boolean login(String host, int port, String firm, String user, String password)
  {
    this.host = host;
    this.port = port;
    this.firm = firm;
    this.user = user;
    this.password = password;

    // Any state other than DISCONNECTED, including CONNECTING from a login still in progress,
    // returns false without touching the connection.
    if (status != ConnectionState.DISCONNECTED)
       return false;

    // Listeners see CONNECTING first, then exactly one more change: CONNECTED on success, or
    // DISCONNECTED after a failed connect, no reply or a non-success status.
    status = ConnectionState.CONNECTING;
    notifyStatusChanged(status);

    if (!connection.connect(host, port))
    {
      status = ConnectionState.DISCONNECTED;
      notifyStatusChanged(status);
      return false;
    }

    XmlNode xmlRequest = new XmlNode("login");
    xmlRequest.setAttribute("firm", firm);
    xmlRequest.setAttribute("user", user);
    xmlRequest.setAttribute("version", "1.0");
    // clientVersion joins type, full version and release date as "<type> <version> [<date>]".
    StringBuilder versionInfo = new StringBuilder();
    versionInfo.append(ProductConfig.getVersionType());
    versionInfo.append(' ');
    versionInfo.append(ProductConfig.getFullVersion());
    versionInfo.append(" [");
    versionInfo.append(ProductConfig.getReleaseDate());
    versionInfo.append(']');
    xmlRequest.setAttribute("clientVersion", versionInfo.toString());

    // The password is sent as character data in a child element rather than as an attribute of
    // login.
    XmlNode passwordNode = new XmlNode("password");
    passwordNode.setCdata(password);
    xmlRequest.addChild(passwordNode);
    // A null reply means nothing came back within the timeout argument, so the already opened
    // connection is closed before reporting failure.
    XmlNode xmlResponse = connection.sendRequest(xmlRequest, 30000);
    if (xmlResponse == null)
    {
      connection.disconnect();
      status = ConnectionState.DISCONNECTED;
      notifyStatusChanged(status);
      return false;
    }

    String result = xmlResponse.getAttribute("status");
    // Only the exact text "success" counts; a missing status or any other value closes the
    // connection and returns false.
    boolean success = (result != null) && result.equals("success");

    if (!success)
      connection.disconnect();
    status = success ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    notifyStatusChanged(status);

    return success;
  }

  public void logout()
  {
    // Runs whatever the current status is; the logout request uses timeout 0 and its reply is not
    // read before disconnecting.
    status = ConnectionState.DISCONNECTING;
    notifyStatusChanged(status);
    XmlNode xmlRequest = new XmlNode("logout");
    connection.sendRequest(xmlRequest, 0);
    connection.disconnect();
    status = ConnectionState.DISCONNECTED;
    notifyStatusChanged(status);
  }

  public ConnectionState getStatus()
  {
    return status;
  }

  public void setAccountBalance(Security security, double value)
  {
    // Bad input is written to standard error and the call returns without sending anything; NaN
    // counts as no value, while infinities are sent as text.
    if (security == null)
    {
      System.err.println("PTAdminAPI.setAccountBalance -> account missing");
      return;
    }

    if (security.getDescription() == null)
    {
       System.err.println("PTAdminAPI.setAccountBalance -> accountID missing");
       return;
    }

    if (Double.isNaN(value))
    {
       System.err.println("PTAdminAPI.setAccountBalance -> value missing");
       return;
    }

    XmlNode xmlRequest = new XmlNode("setBalance");
    XmlNode xmlAccount = new XmlNode("account");
    xmlAccount.setAttribute("id", security.getDescription());
    // String.valueOf uses Java double notation, so ten million is sent as "1.0E7" and 2500 as
    // "2500.0".
    xmlAccount.setAttribute("balance", String.valueOf(value));

    xmlRequest.addChild(xmlAccount);
    // The reply is not read, so the caller gets no sign of whether the server applied the balance.
    connection.sendRequest(xmlRequest, 30000);
  }
  
  public void setSecurityDeposit(Security security, double value)
  {
     // Unlike setAccountBalance nothing is checked here: a null security throws
     // NullPointerException from getDescription, and NaN is sent as "NaN".
     XmlNode xmlRequest = new XmlNode("setSecurityDeposit");
     xmlRequest.setAttribute("accountId", security.getDescription());
     xmlRequest.setAttribute("securityDeposit", String.valueOf(value));
     connection.sendRequest(xmlRequest, 0);
  }

  public void clearAccount(Security security)
  {
    XmlNode xmlRequest = new XmlNode("clearAccount");
    // clearAccount and setBalance name the account with id, while setSecurityDeposit and
    // setMethodType use accountId.
    xmlRequest.setAttribute("id", security.getDescription());
    connection.sendRequest(xmlRequest, 30000);
  }

  public void setMethodType(Security security, int methodType)
  {
    XmlNode xmlRequest = new XmlNode("setMethodType");
    xmlRequest.setAttribute("accountId", security.getDescription());
    // parseAccountData reads this value back from the methodType attribute into the registry's
    // version.
    xmlRequest.setAttribute("methodType", String.valueOf(methodType));
    connection.sendRequest(xmlRequest, 0);
  }

  /**
   * Returns null when there is no reply, the reply element is error, or no paper-trading book is
   * available. Otherwise it returns a registry whose USD base currency holds the start-of-day
   * balance and optional deposit, plus the orders, fills and open positions decoded from the FIX
   * text of each child element.
   */
  private OrderRegistry parseAccountData(XmlNode xmlResponse)
  {
    if (xmlResponse == null || xmlResponse.getCode().equals("error"))
      return null;

    OrderRegistry registry = new OrderRegistry();
    String accountId = xmlResponse.getAttribute("account");
    // All fills and open positions below are pointed at this one Security, built from the reply's
    // account attribute.
    Security security = new Security(FeedSource.PTS, "CVS", accountId);
    // The paper book supplies the AccountSettings used to build every order, fill and position
    // from its FIX message.
    Account pa = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
    if (pa == null)
      return null;
    AccountSettings settings = pa.getAccountSettings();

    // balance is parsed outside the try, so a missing or malformed balance attribute throws out of
    // this method rather than being skipped.
    double balance = Double.parseDouble(xmlResponse.getAttribute("balance"));
    CashBalance cash = new CashBalance(Currency.getInstance("USD"));
    cash.putAmount(AccountField.SOD_ENDING_BALANCE, balance);
    registry.setBaseCurrency(cash);
    
    // methodType and securities are optional, and a parse failure is swallowed; because both share
    // one try, a bad methodType also skips the deposit.
    try
    {
      if (xmlResponse.getAttribute("methodType") != null)
        registry.setVersion(Integer.parseInt(xmlResponse.getAttribute("methodType")));
      if (xmlResponse.getAttribute("securities") != null)
      {
        double securityDeposit = Double.parseDouble(xmlResponse.getAttribute("securities"));
        registry.getBaseCurrency().putAmount(AccountField.SECURITIES_ON_DEPOSIT, securityDeposit);
      }
    }
    catch (Exception ex)
    {
    }

    // Each child's text is one FIX message; an entry that fails to parse or convert is reported
    // and skipped, and the rest are still loaded. The fills and open-position loops below work the
    // same way.
    XmlNode xmlNode = xmlResponse.getChild("orders");
    if (xmlNode != null)
    {
      for(XmlNode xmlOrder : (Vector<XmlNode>) xmlNode.getChildren())
        try
        {
          FixResponse fixResponse = FixResponse.parse(xmlOrder.getValue());
          Order order = OrderFactory.fromOrder(OrderFactory.buildOrder(settings, fixResponse));
          registry.addRecord(order);
        }
        catch (Throwable e)
        {
          ErrorReporter.report(e, getClass());
        }
    }

    xmlNode = xmlResponse.getChild("fills");
    if (xmlNode != null)
    {
      for(XmlNode xmlFill : (Vector<XmlNode>) xmlNode.getChildren())
        try
        {
          FixResponse fixResponse = FixResponse.parse(xmlFill.getValue());
          FilledOrder fill = FixFill.fromTag(settings, null, FeedSource.PTS, fixResponse);
          // The order id comes from the element's id attribute, and the contract is forced to this
          // account's Security.
          fill.setOrderId(xmlFill.getAttribute("id"));
          fill.setContract(security);
          registry.addItem(OrderConverter.toRecord(fill));
        }
        catch (Throwable e)
        {
          ErrorReporter.report(e, getClass());
        }
    }

    xmlNode = xmlResponse.getChild("openPositions");
    if (xmlNode != null)
    {
      for(XmlNode xmlPosition : (Vector<XmlNode>) xmlNode.getChildren())
        try
        {
          FixResponse fixResponse = FixResponse.parse(xmlPosition.getValue());
          OpenOrder position = new FixPosition(settings, FeedSource.PTS, fixResponse);
          // As with fills, the id attribute and the account's Security override what the FIX
          // message carried.
          position.setOrderId(xmlPosition.getAttribute("id"));
          position.setContract(security);
          registry.addExtra(OrderConverter.toDraft(position));
        }
        catch (Throwable e)
        {
          ErrorReporter.report(e, getClass());
        }
    }




    return registry;
  }

  public OrderRegistry getAccountData(Security security)
  {
    XmlNode xmlRequest = new XmlNode("getAccountData");
    xmlRequest.setAttribute("account", security.getDescription());
    // Blocks until a reply arrives or the 30000 timeout passes; null results are explained at
    // parseAccountData.
    XmlNode xmlResponse = connection.sendRequest(xmlRequest, 30000);
    return parseAccountData(xmlResponse);
  }

  /**
   * The add, update, forceToBeFilled and remove methods share one result rule. They return null on
   * success, and also for an empty list, when nothing is sent. They return "No response from
   * server" when no reply comes, and otherwise the server's message attribute, which is null when
   * absent. A reply without a status attribute throws NullPointerException.
   */
  public String addOrders(ObjectListView orders)
  {
    if (orders.size() == 0)
      return null;
    XmlNode xmlRequest = new XmlNode("add");
    for (Order order : (Iterable<Order>) orders)
    {
      XmlNode xmlNode = new XmlNode("order");
      xmlNode.setCdata(ExecutionReportBuilder.buildOrderReport(order, MsgType.EXECUTION_REPORT, Language.LANGUAGE_EN, Integer.MAX_VALUE).encode());
      // Each element carries its own account attribute, so one request may mix orders from several
      // accounts.
      xmlNode.setAttribute("account", order.getSecurity().getDescription());
      xmlRequest.addChild(xmlNode);
    }

    XmlNode xmlResponse = connection.sendRequest(xmlRequest, 30000);
    if (xmlResponse == null)
      return "No response from server";
    if (xmlResponse.getAttribute("status").equals("success"))
      return null;
    else
      return xmlResponse.getAttribute("message");
  }

  public String updateOrder(Order order)
  {
    Security security = order.getSecurity();
    XmlNode xmlRequest = new XmlNode("update");
    XmlNode xmlNode = new XmlNode("order");
    // No id attribute is set on the order element here, unlike updateFill and updateOpenPosition.
    xmlNode.setCdata(ExecutionReportBuilder.buildOrderReport(order, MsgType.EXECUTION_REPORT, Language.LANGUAGE_EN, Integer.MAX_VALUE).encode());
    xmlNode.setAttribute("account", security.getDescription());
    xmlRequest.addChild(xmlNode);
    XmlNode xmlResponse = connection.sendRequest(xmlRequest, 30000);
    if (xmlResponse == null)
      return "No response from server";
    if (xmlResponse.getAttribute("status").equals("success"))
      return null;
    else
      return xmlResponse.getAttribute("message");
  }

  public String forceOrderToBeFilled(Order order, boolean partialFill, int qty)
  {
    Security security = order.getSecurity();
    XmlNode xmlRequest = new XmlNode("forceToBeFilled");
    // qty is sent only for a full fill with a positive quantity: (false, 50) sends qty="50", while
    // (true, 50) and (false, 0) send none.
    if (!partialFill && (qty > 0))
      xmlRequest.setAttribute("qty", String.valueOf(qty));
    XmlNode xmlNode = new XmlNode("order");
    xmlNode.setCdata(ExecutionReportBuilder.buildOrderReport(order, MsgType.EXECUTION_REPORT, Language.LANGUAGE_EN, Integer.MAX_VALUE).encode());
    xmlNode.setAttribute("account", security.getDescription());
    xmlRequest.addChild(xmlNode);
    XmlNode xmlResponse = connection.sendRequest(xmlRequest, 30000);
    if (xmlResponse == null)
      return "No response from server";
    if (xmlResponse.getAttribute("status").equals("success"))
      return null;
    else
      return xmlResponse.getAttribute("message");
  }

  public String removeOrders(ObjectListView orders)
  {
    if (orders.size() == 0)
      return null;
    XmlNode xmlRequest = new XmlNode("remove");
    for (Order order : (Iterable<Order>) orders)
    {
      Security security = order.getSecurity();
      XmlNode xmlNode = new XmlNode("order");
      xmlNode.setCdata(ExecutionReportBuilder.buildOrderReport(order, MsgType.EXECUTION_REPORT, Language.LANGUAGE_EN, Integer.MAX_VALUE).encode());
      xmlNode.setAttribute("account", security.getDescription());
      xmlRequest.addChild(xmlNode);
    }

    XmlNode xmlResponse = connection.sendRequest(xmlRequest, 30000);
    if (xmlResponse == null)
      return "No response from server";
    if (xmlResponse.getAttribute("status").equals("success"))
      return null;
    else
      return xmlResponse.getAttribute("message");
  }

  public String addFill(OrderRecord fill)
  {
    // A single fill goes through addFills in a one-element list, so it gets the same request and
    // reply handling.
    ObjectList fills = new ObjectList(1);
    fills.add(fill);
    return addFills(fills.getView());
  }

  public String addFills(ObjectListView fills)
  {
    if (fills.size() == 0)
      return null;
    XmlNode xmlRequest = new XmlNode("add");
    for (OrderRecord fill : (Iterable<OrderRecord>) fills)
    {
      XmlNode xmlNode = new XmlNode("fill");
      // Fills are encoded as trade reports with a null second argument, and their account comes
      // from getAccount rather than getSecurity.
      xmlNode.setCdata(ExecutionReportBuilder.buildTradeReport(fill, null, MsgType.EXECUTION_REPORT, Language.LANGUAGE_EN, Integer.MAX_VALUE).encode());
      xmlNode.setAttribute("account", fill.getAccount().getDescription());
      xmlRequest.addChild(xmlNode);
    }

    XmlNode xmlResponse = connection.sendRequest(xmlRequest, 30000);
    if (xmlResponse == null)
      return "No response from server";
    if (xmlResponse.getAttribute("status").equals("success"))
      return null;
    else
      return xmlResponse.getAttribute("message");
  }

  public String updateFill(OrderRecord fill)
  {
    Security security = fill.getAccount();
    XmlNode xmlRequest = new XmlNode("update");
    XmlNode xmlNode = new XmlNode("fill");
    xmlNode.setCdata(ExecutionReportBuilder.buildTradeReport(fill, null, MsgType.EXECUTION_REPORT, Language.LANGUAGE_EN, Integer.MAX_VALUE).encode());
    xmlNode.setAttribute("account", security.getDescription());
    // Update and remove name a fill by its session id in the id attribute; addFills sends no id.
    xmlNode.setAttribute("id", fill.getSessionId());
    xmlRequest.addChild(xmlNode);
    XmlNode xmlResponse = connection.sendRequest(xmlRequest, 30000);
    if (xmlResponse == null)
      return "No response from server";
    if (xmlResponse.getAttribute("status").equals("success"))
      return null;
    else
      return xmlResponse.getAttribute("message");
  }

  public String removeFills(ObjectListView fills)
  {
    if (fills.size() == 0)
      return null;
    XmlNode xmlRequest = new XmlNode("remove");
    for(OrderRecord fill : (Iterable<OrderRecord>) fills)
    {
      Security security = fill.getAccount();
      XmlNode xmlNode = new XmlNode("fill");
      xmlNode.setCdata(ExecutionReportBuilder.buildTradeReport(fill, null, MsgType.EXECUTION_REPORT, Language.LANGUAGE_EN, Integer.MAX_VALUE).encode());
      xmlNode.setAttribute("account", security.getDescription());
      xmlNode.setAttribute("id", fill.getSessionId());
      xmlRequest.addChild(xmlNode);
    }

    XmlNode xmlResponse = connection.sendRequest(xmlRequest, 30000);
    if (xmlResponse == null)
      return "No response from server";
    if (xmlResponse.getAttribute("status").equals("success"))
      return null;
    else
      return xmlResponse.getAttribute("message");
  }

 public String addOpenPosition(OrderDraft2 position)
  {
    // Like addFill, this sends a one-element list through addOpenPositions.
    ObjectList fills = new ObjectList(1);
    fills.add(position);
    return addOpenPositions(fills.getView());
  }

  public String addOpenPositions(ObjectListView positions)
  {
    if (positions.size() == 0)
      return null;
    XmlNode xmlRequest = new XmlNode("add");
    for(OrderDraft2 position : (Iterable<OrderDraft2>) positions)
    {
      XmlNode xmlNode = new XmlNode("openPosition");
      // Open positions are encoded as clearing reports, without the language argument the order
      // and trade reports take.
      xmlNode.setCdata(ExecutionReportBuilder.buildClearingReport(position, MsgType.EXECUTION_REPORT, Integer.MAX_VALUE).encode());
      xmlNode.setAttribute("account", position.getContract().getDescription());
      xmlRequest.addChild(xmlNode);
    }

    XmlNode xmlResponse = connection.sendRequest(xmlRequest, 30000);
    if (xmlResponse == null)
      return "No response from server";
    if (xmlResponse.getAttribute("status").equals("success"))
      return null;
    else
      return xmlResponse.getAttribute("message");
  }

  public String updateOpenPosition(OrderDraft2 position)
  {
    Security security = position.getContract();
    XmlNode xmlRequest = new XmlNode("update");
    XmlNode xmlNode = new XmlNode("openPosition");
    xmlNode.setCdata(ExecutionReportBuilder.buildClearingReport(position, MsgType.EXECUTION_REPORT, Integer.MAX_VALUE).encode());
    xmlNode.setAttribute("account", security.getDescription());
    // Open positions are named by getCommodity on update and remove; addOpenPositions sends no id.
    xmlNode.setAttribute("id", position.getCommodity());
    xmlRequest.addChild(xmlNode);
    XmlNode xmlResponse = connection.sendRequest(xmlRequest, 30000);
    if (xmlResponse == null)
      return "No response from server";
    if (xmlResponse.getAttribute("status").equals("success"))
      return null;
    else
      return xmlResponse.getAttribute("message");
  }

  public String removeOpenPositions(ObjectListView fills)
  {
    if (fills.size() == 0)
      return null;
    XmlNode xmlRequest = new XmlNode("remove");
    for(OrderDraft2 position : (Iterable<OrderDraft2>) fills)
    {
      Security security = position.getContract();
      XmlNode xmlNode = new XmlNode("openPosition");
      xmlNode.setCdata(ExecutionReportBuilder.buildClearingReport(position, MsgType.EXECUTION_REPORT, Integer.MAX_VALUE).encode());
      xmlNode.setAttribute("account", security.getDescription());
      xmlNode.setAttribute("id", position.getCommodity());
      xmlRequest.addChild(xmlNode);
    }

    XmlNode xmlResponse = connection.sendRequest(xmlRequest, 30000);
    if (xmlResponse == null)
      return "No response from server";
    if (xmlResponse.getAttribute("status").equals("success"))
      return null;
    else
      return xmlResponse.getAttribute("message");
  }

  /**
   * Each stored record is passed through copyOrder or a copy constructor, and the new object is
   * pointed at the target security before being sent. The String results of the add methods are
   * dropped. A Throwable from any step is reported and stops the steps after it.
   */
  public void restoreAccount(Security security, OrderRegistry registry)
  {
    try
    {
      // clearAccount waits for its reply before the balance is set, but the outcome is not
      // checked.
      clearAccount(security);

      CashBalance cash = registry.getBaseCurrency();
      setAccountBalance(security, cash.getAmount(AccountField.SOD_ENDING_BALANCE));
      setSecurityDeposit(security, cash.getAmount(AccountField.SECURITIES_ON_DEPOSIT));

      //Orders
      Enumeration enumeration = registry.getOrders();
      ObjectList list = new ObjectList();
      while(enumeration.hasMoreElements())
      {
        Order order = (Order)enumeration.nextElement();
        order = OrderFactory.copyOrder(order);
        order.setSecurity(security);
        list.add(order);
      }
      // An empty list makes addOrders return without sending a request; the same holds for fills
      // and open positions.
      addOrders(list.getView());

      //Fills
      enumeration = registry.getItems();
      list = new ObjectList();
      while(enumeration.hasMoreElements())
      {
        OrderRecord fill = (OrderRecord)enumeration.nextElement();
        fill = new OrderRecord(fill);
        fill.setAccount(security);
        list.add(fill);
      }
      addFills(list.getView());

      //Open positions
      enumeration = registry.getExtras();
      list = new ObjectList();
      while(enumeration.hasMoreElements())
      {
        OrderDraft2 openPosition = (OrderDraft2)enumeration.nextElement();
        openPosition = new OrderDraft2(openPosition);
        openPosition.setContract(security);
        list.add(openPosition);
      }
      addOpenPositions(list.getView());
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, this.getClass());
    }
  }
}
