/*
 * Static helpers that order actions call before and while orders are sent. They cover confirmation
 * prompts (immediate fill, group order, fat finger, entire-book restriction), netting of
 * positions, expansion of order groups, and replacement of working orders. Prompts are MonitorTask
 * objects run on the Swing thread with invokeAndWait, and each writes its answer into a
 * ConfirmResult that the calling thread reads once the task is done. Settings are read from
 * OrderEntrySettings at call time. The confirm helpers return true, meaning proceed, when their
 * setting is off.
 */
package CVS.order.action;

import CVS.BuildType;
import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.ProductConfig;
import CVS.Provisioning;
import CVS.orderentry.CancelReplaceDialog;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.AbstractOrder;
import CVS.orderentry3.OrderAmendDialog;
import CVS.order.entry3.OrderEntryUtil;
import CVS.events.EventSink;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.OrderComparator;
import CVS.orderentry2.OrdersManager;
import CVS.orderentry2.PositionLeg;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.q.u.orderresults.ReplaceOrderInfo;
import app.order.text.OrderStatusHelper;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.ScopeKey;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.AccountScope;
import CVS.order.ActionType;
import CVS.order.LotMatchingMethod;
import CVS.order.OrderFeature;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.accounts.combo.PreviewMode;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.SwingUtils2;
import CVS.util.Sorter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class OrderUtils {
   private OrderUtils() {
   }

   /**
    * Wraps one order in a one-element list so it shares the multi-order immediate-fill check.
    * Returns true when the order may go ahead.
    */
   public static boolean shouldWarnOnOrder(Component parent, MultiLegOrder order,
         PreviewMode placeOrderMode) {
      ObjectList orders = new ObjectList(1);
      orders.add(order);
      return confirmImmediateFill(parent, orders.getView(), placeOrderMode);
   }

   public static boolean confirmImmediateFill(Component parent, ObjectListView orders,
         PreviewMode placeOrderMode) {
      // With no GUI there is nobody to ask, so the order proceeds.
      if (placeOrderMode == PreviewMode.NO_GUI) {
         return true;
      } else {
         try {
            // The setting is unboxed directly; a missing value throws, and the catch below then
            // lets the order proceed.
            boolean show = (Boolean) OrderEntrySettings.getInstance()
                  .getValue("Show warning if order will be immediately filled");
            if (!show) {
               return true;
            } else {
               MultiLegOrder nonCrossingOrder = null;

               // Stops at the first order for which isNotCrossing returns false; only that order
               // drives the warning text.
               for (MultiLegOrder order : (Iterable<MultiLegOrder>) orders) {
                  if (!OrderEntryUtil.isNotCrossing(order)) {
                     nonCrossingOrder = order;
                     break;
                  }
               }

               // An order whose account has the ENLT feature skips the warning entirely.
               if (nonCrossingOrder != null && nonCrossingOrder.hasAccount(OrderFeature.ENLT)) {
                  return true;
               } else if (nonCrossingOrder != null) {
                  // The order type label and a newline separator are substituted into the
                  // localized template.
                  HashMap<String, String> messageParams = new HashMap(1);
                  messageParams.put("order_type",
                        OrderTextFormatter.describeOrderTypeLabel(nonCrossingOrder.getRouting()));
                  messageParams.put("lineSeparator", "\n");
                  StringBuffer message = new StringBuffer();
                  String text = Messages.getMessage("OrderEntry",
                        "immediately_filled_order_warning_electronic", messageParams);

                  // The electronic template is the default. When the current leg's instrument
                  // precision is exactly 1, the other template replaces it. A failure looking up
                  // the leg keeps the electronic text.
                  try {
                     if (nonCrossingOrder.getLegSecurity(nonCrossingOrder.getCurrentLeg())
                           .getInstrument().getPrecision() == 1) {
                        text = Messages.getMessage("OrderEntry", "immediately_filled_order_warning",
                              messageParams);
                     }
                  } catch (Exception ignored) {
                  }

                  message.append(text);
                  ConfirmResult confirmResult = new ConfirmResult();
                  // Blocks this thread until the dialog has been answered on the Swing thread, so
                  // approved holds the final answer when it is read.
                  SwingUtils.invokeAndWait(
                        new ImmediateFillWarningTask(message, parent, confirmResult));
                  return confirmResult.approved;
               } else {
                  return true;
               }
            }
         } catch (Throwable e) {
            // Any failure in the check is reported, and the order proceeds rather than being
            // blocked.
            ErrorReporter.report(e, OrderUtils.class);
            return true;
         }
      }
   }

   /**
    * With more than one order, lets the user pick which ones to act on in a CancelReplaceDialog
    * titled with the destination. Returns the chosen subset, or null when the dialog is not
    * accepted. A list of size one or zero is returned unchanged without a dialog.
    */
   public static ObjectListView chooseAccountOrders(ObjectListView orders, String destination,
         String chooseAccountTitle) {
      if (orders.size() > 1) {
         CancelReplaceDialog confirmation = new CancelReplaceDialog(chooseAccountTitle, orders, true);
         confirmation.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), destination, true);
         return confirmation.isAccepted() ? confirmation.getContracts() : null;
      } else {
         return orders;
      }
   }

   /**
    * Nets entries into one entry per contract and price. Net positions are expanded into their
    * snapshot entries, and everything is sorted by the configured offsetting algorithm. Each entry
    * is then folded into a contract -> price table where buys and sells cancel. The surviving
    * nonzero entries are returned sorted with AccountComparator.
    */
   public static ObjectList netOffsetOrders(ObjectListView p) {
      ObjectList positions = new ObjectList();

      for (OrderEntry orderEntry : (Iterable<OrderEntry>) p) {
         // Null and zero-quantity entries contribute nothing and are skipped before expansion.
         if (orderEntry != null && orderEntry.getOrderQuantity() != 0) {
            if (orderEntry instanceof NetPosition) {
               positions.addAll(((NetPosition) orderEntry).getPositionSnapshot());
            } else {
               positions.add(orderEntry);
            }
         }
      }

      String offsetMethod = (String) OrderEntrySettings.getInstance()
            .getValue("P/L Engine Offsetting Algorithm");
      LotMatchingMethod method = OeDefaults.BuySellCodec.parseLotMatchingMethod(offsetMethod);
      // OrderComparator gets ascending=false only for LIFO, and intraday precedence only for the
      // two intraday-first FIFO methods.
      boolean sortAscending = method != LotMatchingMethod.LIFO;
      boolean sortIntradayPrecedence = method == LotMatchingMethod.INTRADAY_FIRST_FIFO
            || method == LotMatchingMethod.INTRADAY_FIRST_PRICE_ORDERED_FIFO;
      // The sort order matters: net clones the first entry seen at each price, so that entry's
      // remaining fields are the ones kept on the aggregate.
      Sorter.sort(positions,
            new OrderComparator(sortAscending, sortIntradayPrecedence));
      ObjectListView positionsView = positions.getView();
      // contract -> price -> netted entry
      NullSafeHashtable byContract = new NullSafeHashtable();

      for (OrderEntry nextOrder : (Iterable<OrderEntry>) positionsView) {
         if (nextOrder != null && nextOrder.getOrderQuantity() != 0) {
            // Each contract gets its own price table, created the first time the contract is seen.
            NullSafeHashtable byPrice = (NullSafeHashtable) byContract.get(nextOrder.getContract());
            if (byPrice == null) {
               byPrice = new NullSafeHashtable();
               byContract.put(nextOrder.getContract(), byPrice);
            }

            net(byPrice, nextOrder);
         }
      }

      ObjectList netAccounts = new ObjectList();
      Iterator contractIterator = byContract.entrySet().iterator();

      while (contractIterator.hasNext()) {
         NullSafeHashtable byPrice = (NullSafeHashtable) ((Map.Entry) contractIterator.next()).getValue();

         // Prices that netted to zero were already removed in net; only nonzero aggregates are
         // collected here.
         for (Map.Entry e : (Set<Map.Entry>) byPrice.entrySet()) {
            OrderEntry o = (OrderEntry) e.getValue();
            if (o.getOrderQuantity() != 0) {
               netAccounts.add(o);
            }
         }
      }

      AccountComparator accountSort = new AccountComparator();
      Sorter.sort(netAccounts, accountSort);
      return netAccounts;
   }

   /**
    * Nets the entries, then keeps only those whose account is present and reports canTrade().
    * Entries with no account are dropped.
    */
   public static ObjectList filterFlaggedOrders(ObjectListView p) {
      ObjectList offsettedPositions = netOffsetOrders(p);
      ObjectList ret = new ObjectList();

      int size = offsettedPositions.size();

      for (int i = 0; i < size; ++i) {
         OrderEntry order = (OrderEntry) offsettedPositions.get(i);
         AccountDescription account = order != null ? order.getAccount() : null;
         if (account != null && account.canTrade()) {
            ret.add(order);
         }
      }

      // Only ret leaves this method, so the intermediate netted list is released; ret holds the
      // same entry objects.
      offsettedPositions.release();
      return ret;
   }

   /**
    * Returns a view of a new list holding the same order references, so sorting never reorders the
    * caller's list. A null input gives null.
    */
   public static ObjectListView copyAndSort(ObjectListView p, boolean sortByAccount) {
      if (p == null) {
         return null;
      } else {
         ObjectList copy = new ObjectList(p.size());

         for (CVSOrder cvsOrder : (Iterable<CVSOrder>) p) {
            copy.add(cvsOrder);
         }

         if (sortByAccount) {
            // Ordering follows AccountComparator: CVSOrder items by account description.
            AccountComparator accountSort = new AccountComparator();
            Sorter.sort(copy, accountSort);
         }

         return copy.getView();
      }
   }

   /**
    * Same as replaceOrdersWithOptions with notifications left on.
    */
   public static ObjectListView replaceOrders(ObjectListView orderInfos,
         AbstractOrder replacementOrders, OrderEvent event, String contingencyId,
         boolean checkParamsLimits) {
      return replaceOrdersWithOptions(orderInfos, replacementOrders, event, contingencyId,
            checkParamsLimits, false);
   }

   /**
    * Each ReplaceOrderInfo pairs an original order with its new version. Returns the
    * OrdersManager's result, or null in these cases: not connected, nothing to replace, ticket
    * validation fails, no book for the trading mode, or no order qualified for sending. The first
    * two cases also show an error through OrderEntryNotificator.
    */
   public static ObjectListView replaceOrdersWithOptions(ObjectListView orderInfos,
         AbstractOrder replacementOrders, OrderEvent event, String contingencyId,
         boolean checkParamsLimits, boolean suppressNotification) {
      StringBuffer errorMsg = new StringBuffer();
      // The failure prefix is plural for more than one order and singular otherwise; it starts
      // both error messages below.
      if (orderInfos.size() > 1) {
         errorMsg.append(Messages.getMessage("OrderEntry", "id_replacing_the_orders_has_failed"));
      } else {
         errorMsg.append(Messages.getMessage("OrderEntry", "id_replacing_the_order_has_failed"));
      }

      if (!isConnectedToOrderEntry()) {
         StringBuffer message = new StringBuffer();
         message.append(errorMsg.toString());
         HashMap<String, String> messageParams = new HashMap(1);
         messageParams.put("lineSeparator", "\n");
         message.append(
               Messages.getMessage("OrderEntry", "id_you_are_not_connected_to_the_Order_Entry_server",
                     messageParams));
         OrderEntryNotificator.getInstance().showError(message.toString());
         return null;
      } else if (orderInfos != null && orderInfos.size() != 0) {
         // Only the new versions of the orders are validated against ticket and parameter limits.
         ObjectList ordersToCheckFatFinger = new ObjectList();
         OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();

         for (ReplaceOrderInfo order : (Iterable<ReplaceOrderInfo>) orderInfos) {
            ordersToCheckFatFinger.add(order.getNewOrder());
         }

         TradingMode tradingMode = OrderEntryController.getInstance().getTradingMode();
         // In console or servlet builds, limits are not checked. The trading mode comes from the
         // first order's account descriptor when it has one, instead of from the controller.
         if (ProductConfig.isConsoleOrServlet()) {
            checkParamsLimits = false;
            ReplaceOrderInfo firstReplacementOrderInfo = (ReplaceOrderInfo) orderInfos.first();
            if (firstReplacementOrderInfo != null
                  && firstReplacementOrderInfo.getAccountDescriptor() != null
                  && firstReplacementOrderInfo.getAccountDescriptor().getOrder() != null) {
               tradingMode = firstReplacementOrderInfo.getAccountDescriptor().getOrder();
            }
         }

         if (!OrderEntryUtil.validateTickets(ordersToCheckFatFinger.getView(), checkParamsLimits)) {
            return null;
         } else {
            Account book = orderEntryAPI.getBookForMode(tradingMode);
            if (book == null) {
               return null;
            } else {
               OrdersManager om = book.getOrdersManager();
               EventSink contingencyEventSink = book.getEventSink();
               ObjectList contingencies = new ObjectList();

               int i;
               OrderContingency acc;
               // Collects the contingencies the API returns for each original order; indexOf keeps
               // each one in the list once, even when several orders share it.
               for (i = 0; i < orderInfos.size(); ++i) {
                  acc = orderEntryAPI.getOrderForEntry(
                        ((ReplaceOrderInfo) orderInfos.get(i)).getOriginalOrder(), tradingMode);
                  if (contingencies.indexOf(acc) < 0) {
                     contingencies.add(acc);
                  }
               }

               ObjectList roots = new ObjectList();

               // roots holds every original order in the batch; it is used below to see whether an
               // exit's entry is also being replaced.
               for (i = 0; i < orderInfos.size(); ++i) {
                  CVSOrder cand = ((ReplaceOrderInfo) orderInfos.get(i)).getOriginalOrder();
                  roots.add(cand);
               }

               ObjectList replaceOrdersToBook = new ObjectList();
               ObjectList impactedContingencies = null;

               for (i = 0; i < orderInfos.size(); ++i) {
                  ReplaceOrderInfo order = (ReplaceOrderInfo) orderInfos.get(i);
                  CVSOrder o = order.getOriginalOrder();
                  if (o != null) {
                     acc = findAccountWithPosition(o, contingencies);
                     // an exit whose entry is replaced in the same batch is left to the entry
                     boolean hasEntry = false;
                     // hasEntry becomes true only when o is an EXIT of its contingency and some
                     // other order in this batch is an ENTRY of that same contingency.
                     if (acc != null && acc.orderRelation(o) == ContingencyRole.EXIT) {
                        for (CVSOrder r : (Iterable<CVSOrder>) roots) {
                           if (r != o && acc.orderRelation(r) == ContingencyRole.ENTRY) {
                              hasEntry = true;
                              break;
                           }
                        }
                     }

                     // The contingency is updated with the new order before anything is sent, and
                     // it is remembered so listeners can be told after submission.
                     if (acc != null && !hasEntry) {
                        acc.applyUpdate(o, order.getNewOrder(), event);
                        if (impactedContingencies == null) {
                           impactedContingencies = new ObjectList();
                        }

                        impactedContingencies.add(acc);
                     }

                     // Only workable orders that are not unplaced blanks go to the book; exits
                     // handled through their entry are not sent separately.
                     if (!OrderStatusHelper.isUnplacedBlank(o) && !hasEntry
                           && OrderStatusHelper.isWorkable(o)) {
                        replaceOrdersToBook.add(order);
                     }
                  }
               }

               ObjectListView placedOrders = null;
               // The OrdersManager is called only when at least one order qualifies; otherwise
               // placedOrders stays null.
               if (replaceOrdersToBook.size() > 0) {
                  placedOrders = om.replaceOrders(replaceOrdersToBook.getView(), event, true,
                        contingencyId, suppressNotification);
               }

               // Listeners hear about each updated contingency after the replace request, using
               // the same trading mode that chose the book.
               if (impactedContingencies != null) {
                  for (OrderContingency out : (Iterable<OrderContingency>) impactedContingencies) {
                     contingencyEventSink.fireContingencyUpdated(out, tradingMode);
                  }

                  impactedContingencies.release();
               }

               return placedOrders;
            }
         }
      } else {
         // Reached for a null or empty list; the error uses the same failure prefix.
         StringBuffer message = new StringBuffer();
         message.append(errorMsg.toString());
         HashMap<String, String> messageParams = new HashMap(1);
         messageParams.put("lineSeparator", "\n");
         message.append(
               Messages.getMessage("OrderEntry", "id_there_are_no_orders_to_replace", messageParams));
         OrderEntryNotificator.getInstance().showError(message.toString());
         return null;
      }
   }

   /**
    * Returns the first contingency in the pool that gives the order any role other than NONE, or
    * null when none does.
    */
   private static OrderContingency findAccountWithPosition(CVSOrder order,
         ObjectList candidatePool) {
      for (OrderContingency c : (Iterable<OrderContingency>) candidatePool) {
         if (c.orderRelation(order) != ContingencyRole.NONE) {
            return c;
         }
      }

      return null;
   }

   /**
    * Folds one entry into the per-price table. The first entry at a price is cloned, so the
    * setters below act on the copy; a cloned FilledOrder loses its clearing account. Later entries
    * add as signed quantities, with buys positive and sells negative. For example, an aggregate
    * BUY 5 plus a SELL 8 gives -3, stored as SELL 3. A net of 0 removes the price key, so a later
    * entry at that price starts a fresh clone.
    */
   private static void net(NullSafeHashtable byPrice, OrderEntry nextOrder) {
      OrderEntry aggregated = (OrderEntry) byPrice.get(nextOrder.getPrice());
      if (aggregated == null) {
         aggregated = (OrderEntry) nextOrder.clone();
         byPrice.put(nextOrder.getPrice(), aggregated);
         if (aggregated instanceof FilledOrder) {
            ((FilledOrder) aggregated).setClearingAccount(null);
         }
      } else {
         // When merged entries carry different order references, the aggregate keeps none.
         if (!SwingUtils2.equalsNullSafe(aggregated.getOrderRef(), nextOrder.getOrderRef())) {
            aggregated.setOrderRef(null);
         }

         int aggregatedQty = aggregated.getOrderQuantity()
               * (aggregated.getSide() == Side.BUY ? 1 : -1);
         int nextQty = nextOrder.getOrderQuantity() * (nextOrder.getSide() == Side.BUY ? 1 : -1);
         int newQty = aggregatedQty + nextQty;
         aggregated.setSide(newQty < 0 ? Side.SELL : Side.BUY);
         aggregated.setOrderQuantity(Math.abs(newQty));
         if (aggregated.getOrderQuantity() == 0) {
            byPrice.remove(nextOrder.getPrice());
         }
      }
   }

   /**
    * True only when a book exists for the controller's current trading mode and that book reports
    * it is online.
    */
   public static boolean isConnectedToOrderEntry() {
      TradingMode tradingMode = OrderEntryController.getInstance().getTradingMode();
      Account book = OrderEntryAPI.getInstance().getBookForMode(tradingMode);
      return book != null ? book.isOnline() : false;
   }

   /**
    * When not confirmed, returns just the given order. When confirmed, returns every order the API
    * lists for the order's ORDER_GROUP tag in the trading mode. The result is empty when the API
    * instance or the order is null.
    */
   public static ObjectListView expandOrderGroup(CVSOrder order, boolean isConfirmed) {
      ObjectList result = new ObjectList();
      if (!isConfirmed) {
         result.add(order);
         return result.getView();
      } else {
         OrderEntryAPI ez = OrderEntryAPI.getInstance();
         if (ez == null) {
            return result.getView();
         } else {
            TradingMode tradingMode = OrderEntryController.getInstance().getTradingMode();
            // Console and servlet builds take the trading mode from the order's account when it
            // has one.
            if (ProductConfig.isConsoleOrServlet() && order != null && order.getAccount() != null
                  && order.getAccount().getOrder() != null) {
               tradingMode = order.getAccount().getOrder();
            }

            if (order != null) {
               result.addAll(ez.getOrdersBySymbol(order.getTag(OrderLinkType.ORDER_GROUP), tradingMode));
            }

            return result.getView();
         }
      }
   }

   /**
    * With the extended feature on, the result is always PREVIEW. Otherwise the "Place Order"
    * setting text is mapped: immediate entry gives NO_PREVIEW, the order ticket gives
    * ORDER_TICKET, and any other text falls back to PREVIEW.
    */
   public static PreviewMode getPlaceOrderMode() {
      if (FeatureGate.isExtendedFeatureOn()) {
         return PreviewMode.PREVIEW;
      } else {
         String placeOrderValue = (String) OrderEntrySettings.getInstance().getSettings()
               .getProperty("Place Order").getValue();
         if (placeOrderValue.equals("Enter the order immediately")) {
            return PreviewMode.NO_PREVIEW;
         } else {
            return placeOrderValue.equals("Show the Order Ticket") ? PreviewMode.ORDER_TICKET
                  : PreviewMode.PREVIEW;
         }
      }
   }

   /**
    * Asks only in non-console builds where both group settings are enabled and the destination is
    * a ScopeKey. Every other case returns true, and so does a Yes in the dialog.
    */
   public static boolean confirmGroupOrders(Component parent, MessageView destination) {
      if (ProductConfig.isConsoleOrServlet()) {
         return true;
      } else if (!(Boolean) OrderEntrySettings.getInstance()
            .getValue("Place Group Orders when in Group View")) {
         return true;
      } else if (!(Boolean) OrderEntrySettings.getInstance().getValue("show acc group warning")) {
         return true;
      } else {
         boolean isDestGroup = destination != null && destination instanceof ScopeKey;
         if (!isDestGroup) {
            return true;
         } else {
            StringBuilder msg = StringBuilderPool.borrow();
            msg.append("You are placing an order in ");
            String groupName = destination.toString();
            // For names containing _trading or _risk, the displayed name comes from the account
            // the API maps the destination to, but only when that account is a PositionLeg.
            if (groupName != null
                  && (groupName.contains("_trading") || groupName.contains("_risk"))) {
               AccountDescription ace = OrderEntryAPI.getInstance().getAccountForRef(destination);
               if (ace != null && ace instanceof PositionLeg) {
                  groupName = ace.toString();
               }
            }

            msg.append(groupName);
            msg.append(",\n an order will be sent for every account in this group.\n Do you want to proceed?");
            // The pooled builder is turned into a String before it is recycled, and it is not
            // touched after recycling.
            String message = msg.toString();
            StringBuilderPool.recycle(msg);
            ConfirmResult result = new ConfirmResult();
            SwingUtils.invokeAndWait(new GroupOrderWarningTask(message, parent, result));
            return result.approved;
         }
      }
   }

   /**
    * Each Pair2 maps an account reference (key) to an order (value). Each leg quantity, divided by
    * its security's quantity factor, is compared with the configured maximum. Any leg above the
    * maximum marks a warning and adds a logged line. Returns true when there are no orders, the
    * feature is unavailable or off, no leg exceeds, or showDialog is false; otherwise it returns
    * the dialog's answer.
    */
   public static boolean confirmFatFinger(Component parent, OrderAction action,
         ObjectList orders, boolean showDialog) {
      if (orders == null || orders.size() == 0) {
         return true;
      } else if (!OrderEntrySettings.getInstance().isFatFingerAvailable()) {
         return true;
      } else if (!(Boolean) OrderEntrySettings.getInstance().getValue("Fat Finger protection")) {
         return true;
      } else {
         int maxQty = (Integer) OrderEntrySettings.getInstance()
               .getValue("Use Fat Finger protection quantity");
         int orderCount = 0;
         boolean warnUser = false;
         StringBuilder sb = new StringBuilder();

         for (Pair2 pair : (Iterable<Pair2>) orders) {
            if (pair != null) {
               MessageView account = (MessageView) pair.getKey();
               MultiLegOrder order = (MultiLegOrder) pair.getValue();
               if (account != null && order != null) {
                  // orderCount counts pairs with both parts set; more than one switches the dialog
                  // to its multiple-accounts wording.
                  ++orderCount;
                  TradingMode tradingMode = OrderEntryController.getInstance().getTradingMode();
                  // A destination that resolves to an AccountGroup2 is checked per member account
                  // when its quantities split evenly.
                  if (OrderEntryAPI.getInstance().getAccountForRefMode(account,
                        OrderEntryController.getInstance().getTradingMode()) instanceof AccountGroup2 group) {
                     // unitsPerGroup stays 0 when no book exists, which makes
                     // allQuantitiesDivisible false and sends the check to the undivided branch.
                     int unitsPerGroup = 0;
                     Account book = OrderEntryAPI.getInstance().getBookForMode(tradingMode);
                     if (book != null) {
                        unitsPerGroup = OrderEntryAPI.getInstance().getAccountLevel(group, tradingMode);
                     }

                     if (allQuantitiesDivisible(order, unitsPerGroup)) {
                        // split each leg across the group's accounts
                        for (int l = 0; l < order.getLegCount(); ++l) {
                           // Exact because divisibility was checked. For example, a leg quantity
                           // of 10 with 5 units gives 2; a member with group quantity 3 then gets
                           // 6, which is divided by the quantity factor before the comparison.
                           int perGroupLegQty = order.getLegQuantity(l) / unitsPerGroup;

                           for (AccountDescription inner : (Iterable<AccountDescription>) group) {
                              int orderQty = group.getQuantity(inner) * perGroupLegQty;
                              float qtYF = (float) orderQty
                                    / OrderEntryUtilities.getQuantityFactor(order.getLegSecurity(l));
                              // Float.compare > 0 means strictly greater, so a quantity equal to
                              // the maximum passes.
                              if (Float.compare(qtYF, (float) maxQty) > 0) {
                                 warnUser = true;
                                 sb.append("\n")
                                       .append("Order for account " + inner + " has qty = " + qtYF);
                              }
                           }
                        }
                     } else {
                        // Quantities that do not split evenly are checked undivided, and the log
                        // line names the group's first account.
                        for (int l = 0; l < order.getLegCount(); ++l) {
                           float quants = OrderEntryUtilities.getQuantityFactor(order.getLegSecurity(l));
                           // Dividing the int quantity by a float factor gives a float, for
                           // example 250 / 100 = 2.5.
                           float qtYF = order.getLegQuantity(l) / quants;
                           if (Float.compare(qtYF, (float) maxQty) > 0) {
                              warnUser = true;
                              sb.append("\n").append("Order for account "
                                    + group.getAccountList().first() + " with qty = " + qtYF);
                           }
                        }
                     }
                  } else {
                     for (int l = 0; l < order.getLegCount(); ++l) {
                        float quants = OrderEntryUtilities.getQuantityFactor(order.getLegSecurity(l));
                        float qtYF = order.getLegQuantity(l) / quants;
                        if (Float.compare(qtYF, (float) maxQty) > 0) {
                           warnUser = true;
                           sb.append("\n").append(
                                 OrderTextFormatter.describeTicketCompact(order) + " for account: " + account);
                        }
                     }
                  }
               }
            }
         }

         // The collected text in sb only goes to the event log; the dialog itself only learns
         // whether several orders were involved.
         if (showDialog && warnUser) {
            if (parent == null) {
               parent = CVSApplication.getInstance().getActiveWindow2();
            }

            Component parent_final = parent;
            Class<?> cls_final = OrderUtils.class;
            // Log entries are attributed to the action's class when an action is given.
            if (action != null) {
               cls_final = action.getClass();
            }

            Class<?> clazz = cls_final;
            ConfirmResult conf = new ConfirmResult();
            // approved starts false, so the order is refused unless the dialog confirms.
            conf.approved = false;
            EventReporter.report("\tFatFingerWarning - before dialog", clazz, sb.toString());
            SwingUtils.invokeAndWait(
                  new FatFingerWarningTask(orderCount > 1, parent_final, conf));
            if (conf.approved) {
               EventReporter.report("\tFatFingerWarning", clazz, "FatFingerWarning approved.");
            } else {
               EventReporter.report("\tFatFingerWarning", clazz, "FatFingerWarning NOT approved.");
            }

            return conf.approved;
         } else {
            return true;
         }
      }
   }

   /**
    * Zero units means no group size, so splitting is refused, and one unit divides everything.
    * Otherwise each leg must be an exact multiple: 12 with 4 units passes, while 10 fails. A leg
    * whose quantity cannot be read is skipped rather than failing the check.
    */
   private static boolean allQuantitiesDivisible(MultiLegOrder order, int units) {
      if (units == 0) {
         return false;
      } else if (units == 1) {
         return true;
      } else {
         for (int l = 0; l < order.getLegCount(); ++l) {
            try {
               if (order.getLegQuantity(l) % units != 0) {
                  return false;
               }
            } catch (Exception ignored) {
            }
         }

         return true;
      }
   }

   /**
    * Returns false only for a ScopeKey account with ENTIRE scope when the provisioning feature
    * check fails. In that case the restriction message is scheduled through invokeNowOrLater, so
    * the caller does not wait for it. Null accounts and console or servlet builds always pass.
    */
   static boolean checkEntireBookRestriction(MessageView account) {
      if (account == null) {
         return true;
      } else if (ProductConfig.isConsoleOrServlet()) {
         return true;
      } else if (account instanceof ScopeKey scopeKey
            && (scopeKey.getScope() == AccountScope.ENTIRE
                  && !Provisioning.getInstance().hasFeature(3458764513820573696L))) {
         SwingUtils.invokeNowOrLater(new EntireBookRestrictionTask());
         return false;
      } else {
         return true;
      }
   }

   /**
    * Always returns the given mode unchanged; it only reports. Reporting happens when the extended
    * feature is on, the mode is not PREVIEW, CUSTOM or null, and the event is not excluded.
    * Excluded events are automated algo, market maker, client-side contingency actions, sources
    * mentioning "PL Scale In" or "RFQ", and OrderAmendDialog payloads.
    */
   public static PreviewMode enforceOrderPreview(PreviewMode confirmation, OrderEvent event,
         String caller) {
      if (FeatureGate.isExtendedFeatureOn() && confirmation != PreviewMode.PREVIEW
            && confirmation != PreviewMode.CUSTOM && confirmation != null) {
         ActionType action = ActionType.fromEventSource(event);
         if (action != ActionType.AUTOMATED_ALGO && action != ActionType.AUTOMATED_MARKET_MAKER
               && action != ActionType.MANUAL_CLIENT_SIDE_CONTINGENCY
               && action != ActionType.AUTOMATED_CLIENT_SIDE_CONTINGENCY
               && (event.getSource() == null || !event.getSource().contains("PL Scale In") && !event.getSource().contains("RFQ"))
               && !(event.getPayload() instanceof OrderAmendDialog)) {
            String message = caller + " enforceOrderPreview: confirmation is not set to PREVIEW";
            // Regular builds log an event, while development, test and Eclipse builds raise it as
            // an error report.
            if (!ProductConfig.isDevelOrTest()
                  && ProductConfig.getBuildType() != BuildType.BUILD_TYPE_ECLIPSE) {
               EventReporter.report(message, OrderUtils.class, confirmation + " " + event);
            } else {
               ErrorReporter.report(new Exception(message), OrderUtils.class,
                     confirmation + " " + event);
            }
         }

         return confirmation;
      } else {
         return confirmation;
      }
   }
}
