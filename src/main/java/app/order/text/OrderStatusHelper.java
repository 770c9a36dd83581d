package app.order.text;

import CVS.quotes.PriceConverter;
import CVS.quotes.ServerAPI;
import CVS.quotes.ContractConverter;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;
import CVS.util.StringBuilderPool;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.order.entry3.StrategyMatcher;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.clearing.firms.Firm;
import CVS.clearing.firms.ClearingFirms;
import CVS.contingency.OrderContingency;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.TradeType;
import CVS.order.Side;
import CVS.order.OrderFeature;
import CVS.order.SelectionMode;
import CVS.order.FeedSource;
import CVS.order.OrderLocation;
import CVS.r.order.MessageView;
import CVS.r.order.AccountKey;
import CVS.order.text.OrderTextFormatter;
import CVS.order.text.OrderEntryUtilities;
import CVS.contract.DelegatingEntry;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractDetails;
import CVS.contract.OptionRoot;
import CVS.contract.PriceCodec;
import CVS.contracts.LegUtil;
import CVS.contracts.SpreadLeg;
import CVS.messages.AdapterType;
import CVS.messages.MessageTranslator;

import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Helper methods for evaluating the status of an order and for describing an order as text.
 */
public class OrderStatusHelper {

    /**
     * Prevents creation of this class.
     */
    private OrderStatusHelper() {
    }

    /**
     * Get the character of the contract's instrument.
     * @param contract - the contract
     * @return the character, or ' ' on error
     */
    public static char getSideCode (Contract contract) {
        // A null contract or instrument is reported and gives ' '.
        try {
            return contract.getInstrument().getRateCode();
        }
        catch (Throwable ex){
            ErrorReporter.report(ex, OrderStatusHelper.class);
        }
        return ' ';
    }

    /**
     * Gets the contract from a given CVSOrder.
     *
     * @return the contract, or null on error
     */
    public static Contract getContract(CVSOrder order) {
        try {
            return order.getContract();
        }
        catch ( Throwable ex ) {
            ErrorReporter.report(ex, OrderStatusHelper.class);
        }
        return null;
    }
    /**
     * Determines whether an order is in a pending state.
     *
     * @return True if a given order has a pending status, false otherwise
     */
    public static boolean isPending(CVSOrder order) {
        // Like most checks here, a null order or any failure is reported and answered with false.
        // isUnplaced and the explicit null checks return false without reporting.
        try {
            return order.getState() == OrderStatus.PENDING_ACCEPT || order.getState() == OrderStatus.PENDING_NEW
                    || order.getState() == OrderStatus.PENDING_CANCEL || order.getState() == OrderStatus.PENDING_REJECT
                    || order.getState() == OrderStatus.PENDING_REPLACING;
        }
        catch ( Throwable ex ) {
            ErrorReporter.report(ex, OrderStatusHelper.class);
        }
        return false;
    }

    /**
     * Determines whether an order is in a working state.
     * Accepted orders and EFP, EFR or ENLT orders of a QOR account are never working.
     *
     * @return True if a given order has a working status, false otherwise
     */
    public static boolean isWorking(CVSOrder order) {
        try {
            // Accepted orders are excluded before the state test, whatever their state.
            if (order.isAccepted()) {
                return false;
            }
            // EFP, EFR and ENLT orders on QOR accounts never count as working. A null account
            // skips this exclusion.
            if ( (order.hasContingency(OrderFeature.EFP) || order.hasContingency(OrderFeature.EFR) || order.hasContingency(OrderFeature.ENLT)) &&
                 order.getAccount() != null && order.getAccount().getAccount() == FeedSource.QOR) {
                return false;
            }
            // PENDING_CANCEL, REPLACING and unplaced orders still count as working. FILLED,
            // CANCELED, REJECTED and EXPIRED do not.
            return order.getState() == OrderStatus.PENDING_NEW ||
                   order.getState() == OrderStatus.PENDING_ACCEPT ||
                   order.getState() == OrderStatus.ADAPTER_ACCEPTED ||
                   order.getState() == OrderStatus.ACCEPTED_FOR_BIDDING ||
                   order.getState() == OrderStatus.STOPPED ||
                   order.getState() == OrderStatus.SUSPENDED ||
                   order.getState() == OrderStatus.NEW_ORDER ||
                   order.getState() == OrderStatus.PARTIALLY_FILLED ||
                   order.getState() == OrderStatus.REPLACING ||
                   order.getState() == OrderStatus.PENDING_REPLACING  ||
                   order.getState() == OrderStatus.PENDING_CANCEL ||
                   isUnplaced(order) ||
                   order.getState() == OrderStatus.RECEIVED ||
                   order.getState() == OrderStatus.HELD ||
                   order.getState() == OrderStatus.HELD_RECALLED;
        }
        catch ( Throwable ex ) {
            ErrorReporter.report(ex, OrderStatusHelper.class);
        }
        return false;
    }

    /**
     * True if the order is unplaced or unplaced-deleted.
     */
    public static boolean isUnplaced(CVSOrder order) {
        if (order == null) return false;

        return order.getState() == OrderStatus.UNPLACED
            || order.getState() == OrderStatus.UNPLACED_DELETED;
    }

    /**
     * True if the order has no order id and is unplaced or unplaced-deleted.
     */
    public static boolean isUnplacedBlank(CVSOrder order) {
        if (order == null) return false;

        String orderKey = order.getThisOrderId();
        
        // An id of only whitespace counts as missing, so such an unplaced order is blank.
        if (orderKey != null && orderKey.trim().length() > 0) {
            return false;
        }

        return order.getState() == OrderStatus.UNPLACED
            || order.getState() == OrderStatus.UNPLACED_DELETED;
    }

    /**
     * Determines whether an order is filled or partially filled
     *
     * @return True if a given order has been filled or partiallyFilled, false otherwise.
     */
    public static boolean isFilledOrPartiallyFilled(CVSOrder order) {
        try {
            return order.getState() == OrderStatus.FILLED || order.getState() == OrderStatus.PARTIALLY_FILLED;
        }
        catch ( Throwable ex ) {
            ErrorReporter.report(ex, OrderStatusHelper.class);
        }
        return false;
    }

    /**
     * Determines whether an order is partially filled
     *
     * @return True if a given order has been partially filled, false otherwise.
     */
    public static boolean isPartiallyFilled(CVSOrder order) {
        try {
            return order.getState() == OrderStatus.PARTIALLY_FILLED;
        }
        catch ( Throwable ex ) {
            ErrorReporter.report(ex, OrderStatusHelper.class);
        }
        return false;
    }

    /**
     * Determines whether an order is fully filled
     *
     * @return True if a given order has been filled, false otherwise.
     */
    public static boolean isFilled(CVSOrder order) {
        try {
            return order.getState() == OrderStatus.FILLED;
        }
        catch ( Throwable ex ) {
            ErrorReporter.report(ex, OrderStatusHelper.class);
        }
        return false;
    }

    /**
     * Determines whether an order is cancelled
     *
     * @return True if a given order has been cancelled (and has not been replaced), false otherwise.
     */
    public static boolean isCanceled(CVSOrder order) {
        try {
            // The REPLACING_ORDER tag separates a plain cancel from a cancel that is part of a
            // replace. With the tag this returns false.
            return order.getState() == OrderStatus.CANCELED && order.getTag(OrderLinkType.REPLACING_ORDER) == null;
        }
        catch ( Throwable ex ) {
            ErrorReporter.report(ex, OrderStatusHelper.class);
        }
        return false;
    }

    /**
     * Determines whether an order is cancelled or pending cancel
     *
     * @return True if a given order has been cancelled (but has not been replaced), false otherwise.
     */
    public static boolean isCanceledNotReplaced(CVSOrder order) {
        try {
            // Unlike isCanceled, this also counts PENDING_CANCEL.
            return (order.getState() == OrderStatus.CANCELED
                || order.getState() == OrderStatus.PENDING_CANCEL)
                && order.getTag(OrderLinkType.REPLACING_ORDER) == null;
        }
        catch ( Throwable ex ) {
            ErrorReporter.report(ex, OrderStatusHelper.class);
        }
        return false;
    }

    /**
     * Determines whether an order is cancelled and was replaced
     *
     * @return True if a given order has been cancelled and was replaced, false otherwise.
     */
    public static boolean isCanceledReplacing(CVSOrder order) {
        try {
            return (order.getState() == OrderStatus.CANCELED
                || order.getState() == OrderStatus.PENDING_CANCEL)
                && order.getTag(OrderLinkType.REPLACING_ORDER) != null;
        }
        catch ( Throwable ex ) {
            ErrorReporter.report(ex, OrderStatusHelper.class);
        }
        return false;
    }

    /**
     * Determines whether an order has been rejected
     *
     * @return True if a given order has been rejected, false otherwise.
     */
    public static boolean isRejected(CVSOrder order) {
        try {

            // Pending rejects, broker rejects and opposite-side declines all count as rejected.
            return order.getState() == OrderStatus.REJECTED ||
                   order.getState() == OrderStatus.PENDING_REJECT ||
                   order.getState() == OrderStatus.REJECTED_BY_BROKER ||
                   order.getState() == OrderStatus.OPPOSITE_DECLINED ;
        }
        catch ( Throwable ex ) {
            ErrorReporter.report(ex, OrderStatusHelper.class);
        }
        return false;
    }

    /**
     * Determines whether an order has been parked
     *
     * @return True if a given order has been parked, false otherwise.
     */
    public static boolean isParked(CVSOrder order) {
        try {
            // An order is parked by state or by the PARKED contingency, so the contingency makes
            // it parked in any state.
            return order.getState() == OrderStatus.PARKED || order.hasContingency(OrderFeature.PARKED) ;
        }
        catch ( Throwable ex ) {
            ErrorReporter.report(ex, OrderStatusHelper.class);
        }
        return false;
    }

    /**
     * Determines whether an order has been expired
     *
     * @return True if a given order has been expired, false otherwise.
     */
    public static boolean isExpired(CVSOrder order) {
        try {
            return OrderStatus.EXPIRED == order.getState();
        }
        catch ( Throwable ex ) {
            ErrorReporter.report(ex, OrderStatusHelper.class);
        }
        return false;
    }

    /**
     * Returns true if the given order is accepted and has a care id.
     *
     * @param order - the order to evaluate
     * @return is care order or not.
     */
    public static boolean isCareOrder(CVSOrder order){
        if(order == null)
                return false;
        
        // Accepted with a care id. isDirectCareOrder covers the not-accepted case, so the two
        // never both hold.
        if(order.isAccepted() && (order.getTag(OrderLinkType.CARE_ID) != null)){
            return true;
        }

        return false;
    }

    /**
     * Returns true if the given order is not accepted and has a care id.
     *
     * @param order - the order to evaluate
     * @return is direct care order or not.
     */
    public static boolean isDirectCareOrder(final CVSOrder order) {
        if( order == null ) return false;

        if( !order.isAccepted() && (order.getTag(OrderLinkType.CARE_ID) != null)){
            return true;
        }

        return false;
    }

    /**
     * True if the order is in a state that can possibly be updated
     *  in one way or another.
     */
    public static boolean isWorkable(CVSOrder order) {
      try {
        // Checks run in this order and any one can veto. The state list at the end is reached only
        // by orders that pass them all.
        if (order == null) {
            return false;
        }

        //NOT WORKABLE IF IN WORKSTATION
        if (order.getControlBroker() == OrderLocation.IN_WORKSTATION) {
            return false;
        }

        if (order.getContract() == null) {
            return false;
        }
        if (order.getState() == OrderStatus.CANCELED) {
            return false;
        }
        // Accepted care orders are never workable, although other accepted orders on care accounts
        // can be.
        if(isCareOrder(order)) {
            return false;
        }
        AccountDescription desc = order.getAccountRef();
        // On a PNT-eligible account only accepted orders go on.
        if (OrderEntryUtilities.isPntEligible(desc) && !order.isAccepted()) {
            return false;
        }
        // Accepted orders go on only for care accounts.
        if (order.isAccepted() && !desc.isCare()) {
            return false;
        }
        if(!OrderEntryUtilities.isEnabledByDefault()){
            return false;
        }
        // This is the same QOR exclusion as isWorking, but it also matches by execution mode, not
        // just by contingency.
        if(order.getExecutionMode() == TradeType.EFP || order.hasContingency(OrderFeature.EFP) ||
                order.getExecutionMode() == TradeType.EFR || order.hasContingency(OrderFeature.EFR) ||
                order.getExecutionMode() == TradeType.ENLT || order.hasContingency(OrderFeature.ENLT)) {
            MessageView acc = order.getAccount();
            if(acc != null && acc.getAccount() == FeedSource.QOR) {
                return false;
            }
        }
        // Unplaced orders count only once they have an order id. Any accepted order that got this
        // far counts regardless of state.
        return order.getState() == OrderStatus.PENDING_NEW ||
               order.getState() == OrderStatus.NEW_ORDER ||
               order.getState() == OrderStatus.REPLACING ||
               order.getState() == OrderStatus.ACCEPTED_FOR_BIDDING ||
               order.getState() == OrderStatus.PARTIALLY_FILLED ||
               order.getState() == OrderStatus.PENDING_REPLACING ||
               order.getState() == OrderStatus.SUSPENDED ||
              (isUnplaced(order) && order.getThisOrderId() != null) ||
               order.isAccepted() ||
               order.getState() == OrderStatus.PARKED;

       }
       catch ( Throwable ex ) {
           ErrorReporter.report(ex, OrderStatusHelper.class);
       }
       return false;
    }


    /**
     * True if the order is workable, pending accept or unplaced.
     */
    public static boolean isWorkableOrPending(CVSOrder order) {
       if (order == null) {
            return false;
        }

       // This adds PENDING_ACCEPT and all unplaced orders, including ones without an id or held in
       // the workstation, which isWorkable rejects.
       return isWorkable(order) ||
         order.getState() == OrderStatus.PENDING_ACCEPT ||
         isUnplaced(order);
    }

    /**
     * True if the order is pending or active and not held in the workstation.
     */
    public static boolean isPendingOrActive(CVSOrder order) {
        try {
            //NOT WORKABLE IF IN WORKSTATION
            if(order.getControlBroker() == OrderLocation.IN_WORKSTATION) {
                return false;
            }
            if(!OrderEntryUtilities.isEnabledByDefault()) {
              return false;
            }
            // On a PNT-eligible position an order that is not accepted passes only in state
            // UNPLACED. UNPLACED_DELETED stops here.
            if (OrderEntryUtilities.isPntEligiblePosition(order.getAccount()) &&
                !order.isAccepted() &&
                order.getState() != OrderStatus.UNPLACED) {
                return false;
            }
            if(order.isAccepted() ) {
                if(!order.getAccountRef().isCare()) {
                    return false;
                }
            }
            // Unlike isWorkable, PENDING_ACCEPT and QUEUED count here.
            return order.getState() == OrderStatus.PENDING_NEW ||
                    order.getState() == OrderStatus.NEW_ORDER ||
                    order.getState() == OrderStatus.REPLACING ||
                    order.getState() == OrderStatus.PENDING_REPLACING ||
                    order.getState() == OrderStatus.ACCEPTED_FOR_BIDDING ||
                    order.getState() == OrderStatus.PARTIALLY_FILLED ||
                    order.getState() == OrderStatus.PENDING_ACCEPT ||
                    order.getState() == OrderStatus.SUSPENDED ||
                    order.getState() == OrderStatus.PARKED ||
                    order.getState() == OrderStatus.QUEUED ||
                    isUnplaced(order);
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, OrderStatusHelper.class);
        }

        return false;
    }

    /**
     * Determines whether two orders of EFP eligible CQG accounts on the same contract form a pair.
     * @return True if the orders can be paired, false otherwise.
     */
    public static boolean isMatchingPair(CVSOrder order, CVSOrder matchedOrder) {
        if( (order == null) || (matchedOrder == null) )
            return false;

        MessageView orderAcct = order.getAccount();
        MessageView matchedOrderAcct = matchedOrder.getAccount();
        if( (orderAcct == null) || (matchedOrderAcct == null) )
            return false;

        // both accounts must be CQG accounts:
        if( (orderAcct.getAccount() != FeedSource.CQG) || (matchedOrderAcct.getAccount() != FeedSource.CQG) )
            return false;
        // must be efp eligible position on both:
        if( !OrderEntryUtilities.isEfpEligiblePosition(orderAcct) || !OrderEntryUtilities.isEfpEligiblePosition(matchedOrderAcct) )
            return false;

        // canceled orders are never matched:
        if( isCanceledNotReplaced(order) || isCanceledNotReplaced(matchedOrder) )
            return false;

        final Contract orderContract = order.getContract();
        final Contract matchedOrderContract = matchedOrder.getContract();
        // Every check applies to both orders alike. Contracts are compared with equals.
        if( (orderContract == null) || (matchedOrderContract == null) )
            return false;

        // Order contracts must be equal:
        if( orderContract.equals(matchedOrderContract) == false )
            return false;

        // Two accepted non-care orders pair as positions without the strategy matcher. Otherwise
        // both must be working, held in the workstation and matched by the matcher.
        final boolean usePositionPairing = order.isAccepted() && matchedOrder.isAccepted() && !isCareOrder(order) && !isCareOrder(matchedOrder);

        boolean matches = false;
        if( usePositionPairing ) {
            matches = true;
        } else {
            // Working orders held in the workstation must be matched by the strategy matcher:
            matches = ( isWorking(order)        &&
                        (order.getControlBroker() == OrderLocation.IN_WORKSTATION)    &&
                        isWorking(matchedOrder) &&
                        (matchedOrder.getControlBroker() == OrderLocation.IN_WORKSTATION)   &&
                        StrategyMatcher.matchStrategy(order, matchedOrder) != null );
        }
        return matches;
    }

    /**
     * True if the order's account is EFP eligible and the order is either an accepted non-care CQG order
     * or a working order of an account key held in the workstation.
     */
    public static boolean isPendingOrLive(CVSOrder order) {
      if (order == null) {
          return false;
      }

      MessageView view = order.getAccount();
      if (view == null) {
          return false;
      }
      if (!OrderEntryUtilities.isEfpEligiblePosition(order.getAccount())) {
          return false;
      }
      if (isCanceledNotReplaced(order)) {
          return false;
      }
      // Accepted non-care CQG orders count directly. Other orders must be working, on an
      // AccountKey view and held in the workstation.
      if (order.isAccepted() && !isCareOrder(order) && view.getAccount() == FeedSource.CQG) {
          return true;
      }
      return isWorking(order) && view instanceof AccountKey
              && order.getControlBroker() == OrderLocation.IN_WORKSTATION;
  }

  /**
   * Is order in the IN_WORKSTATION or AT_EXCHANGE state
   */
  public static boolean isInWorkstationCqg(CVSOrder order) {
    if (order == null) {
        return false;
    }

    // Both the workstation and the exchange location count here.
    if (order.getControlBroker() == OrderLocation.IN_WORKSTATION ||
        order.getControlBroker() == OrderLocation.AT_EXCHANGE) {
        return true;
       }

    return false;
   }

  /**
   * True if the order's account is EFP eligible and the order is held in the workstation.
   */
  public static boolean isAtExchangeWithContract(CVSOrder order) {
       if (order == null) {
         return false;
       }
       if (!OrderEntryUtilities.isEfpEligiblePosition(order.getAccount())) {
           return false;
         }
        // Only IN_WORKSTATION counts here, not AT_EXCHANGE.
        return order.getControlBroker() == OrderLocation.IN_WORKSTATION;

   }

  /**
   * True if the order may be modified. It must not be on a PNT-eligible or not-enabled account and
   * must not be a care order. A not-accepted order must be parked. An accepted order must be
   * parked or partially filled, and on an EFP-eligible position.
   */
  public static boolean isModifiable(CVSOrder order) {
        if (order == null) return false;

        // PNT: cannot adjust
        if (OrderEntryUtilities.isPntEligiblePosition(order.getAccount()))
            return false;
        // EC: cannot adjust
        if (!OrderEntryUtilities.isEnabledByDefault()) return false;
        // CARE: cannot adjust
        if (isCareOrder(order)) return false;
        // Only parked orders or accepted partially filled orders can be adjusted
        if (!isParked(order) && !(isPartiallyFilled(order) && order.isAccepted())) {
            return false;
        }
        // ACCEPT
        if (order.isAccepted()) {
            // EFP eligible enabled for modify
            if (OrderEntryUtilities.isEfpEligiblePosition(order.getAccount())) {
                return true;
            }
            return false;
        }
        return true;
    }


  /**
   * True only for orders with an account that sit at the exchange. Once an account exists, the
   * location is the only criterion.
   */
  public static boolean isAutoAdjustable(CVSOrder order) {
      if (order == null) return false;

      if (order.getAccount() == null) {
        return false;
      }

      // Auto adjustment is allowed only at exchange
      return  order.getControlBroker() == OrderLocation.AT_EXCHANGE;
  }

  /**
   * Determines whether a care order is live with remaining quantity on a trading account.
   * @return True if the care feature is enabled and the order is new or partially filled <br>
   */
  public static boolean isPendingNewAuto(CVSOrder order) {
      // Requires the care feature, an accepted care order, remaining quantity above zero and a
      // trading account. A remaining quantity of 0 gives false even in state PARTIALLY_FILLED.
      if (order == null) return false;

      if(!FeatureGate.isCareEnabled()) {
         return false;
      }

      if( !isCareOrder(order) ) {
          return false;
      }

      OrderStatus orderState = order.getState();
      int remainingQuantity  = order.getRemainingQty();

      AccountDescription desc = order.getAccountRef();
      if (remainingQuantity <= 0 || desc == null || !desc.isTrading()) {
          return false;
      }

      if (orderState == OrderStatus.NEW_ORDER || orderState == OrderStatus.PARTIALLY_FILLED) {
          return true;
      }
      return false;
  }

  /**
   * True if the care feature is enabled and the care order of a trading account is pending new.
   */
  public static boolean isBuy(CVSOrder order) {
    // Same gates as isPendingNewAuto except remaining quantity. Only PENDING_NEW answers true, and
    // the side is not looked at.
    if (order == null) {
        return false;
    }
    if(!FeatureGate.isCareEnabled()) {
       return false;
    }

    if( !isCareOrder(order) ) {
        return false;
    }

    AccountDescription desc = order.getAccountRef();
    if (desc == null || !desc.isTrading()) {
        return false;
    }

    if(order.getState() == OrderStatus.PENDING_NEW) {
        return true;
    }

    return false;
  }


  /**
   * Provide a short description for an order.
   */
  public static String describeOrder ( CVSOrder order ) {
    return  describeOrderPrefixed(order, false);
  }

  /**
   * See {@link #describeOrder(CVSOrder)}.
   */
  public static String describeOrderPrefixed ( CVSOrder order, boolean prefixOrderKey ) {
      return  describeOrderFormatted(order, prefixOrderKey, false);
  }

  /**
   * Provide a short description for an order, optionally prefixed with the order key
   * and with the legs on separate lines.
   */
  public static String describeOrderFormatted ( CVSOrder order,
                                                boolean prefixOrderKey,
                                                boolean newLineBetweenLegs) {
    if (order == null) {
       return "";
   }
    // The builder comes from a shared pool. Its text is copied out at the end before it is handed
    // back, and it must not be touched after recycling.
    final StringBuilder buff = StringBuilderPool.borrow();
    try {
      final String separator = " / ";

      if (prefixOrderKey) {
        if( isUnplacedBlank(order) ) {
          // Unplaced orders without an id get "#unplaced: ". Any other order prints its THIS_ORDER
          // tag, which shows as "#null: " when the tag is absent.
          buff.append( "#unplaced: ");
        } else {
          buff.append( "#" + order.getTag(OrderLinkType.THIS_ORDER) + ": ");
        }
      }
      ContractFactory cf = ContractFactory.getInstance();

      for (int x = 0; x < order.getLegCount(); x++) {
        // Qty and side
        if (x != 0) {
          // Legs are joined by " / ". With newLineBetweenLegs the line break comes after the
          // separator, so each later leg starts on a new line.
          buff.append(separator);
          if( newLineBetweenLegs ) {
            buff.append("\n");
          }
        }
        buff.append(OrderTextFormatter.describeSide(order.getBuySell(x)) + " ");
        int qty = order.getRemainingQty(x);
        buff.append(OrderEntryUtilities.formatQty(order.getContract(x), qty));
        // In this short form a space follows the quantity and another follows the contingency
        // block, e.g. quantity 5 with iceberg 2 gives "5 (2) ". The detailed form puts the block
        // right after the quantity, giving "5(2) ".
        buff.append(" ");


        if (order.hasContingencies()){
            if (order.hasContingency(OrderFeature.ICEBERG)){
              // ICEBERG shows only the first pattern entry. Entries are cast to Integer, so any
              // other type ends the description through the catch with the text built so far.
              int icebergQty = (Integer)order.getIcebergPattern().first();

              buff.append("(");
              buff.append(icebergQty);
              buff.append(")");
            }

            if (order.hasContingency(OrderFeature.ADV_ICEBERG)){
              SelectionMode iceBergType = order.getIcebergType();

              if (iceBergType == SelectionMode.FIXED){
                int icebergQty = (Integer)order.getIcebergPattern().first();

                buff.append("(");
                buff.append(icebergQty);
                buff.append(")");

              }else if (iceBergType == SelectionMode.RANDOM){
                // RANDOM shows the first and last pattern entries as a range, e.g. a pattern of 5,
                // 8, 12 prints "(5-12)".
                int icebergQty1 = (Integer)order.getIcebergPattern().first();
                int icebergQty2 = (Integer)order.getIcebergPattern().last();

                buff.append("(");
                buff.append(icebergQty1);
                buff.append("-");
                buff.append(icebergQty2);
                buff.append(")");

              }else if (iceBergType == SelectionMode.SEQUENCE){
                // SEQUENCE prints every entry joined by '-', e.g. 5, 8, 12 prints "(5-8-12)". An
                // empty pattern prints "()".
                ObjectListView selections = order.getIcebergPattern();

                buff.append("(");
                for (int i = 0; i < selections.size(); i++) {
                  if (i > 0)
                      buff.append('-');
                  buff.append(selections.get(i));
                }
                buff.append(")");

              }
            }
            if (order.hasContingency(OrderFeature.QTS)){
                int count = order.getQtsCount();
                buff.append("(");
                buff.append(count);
                buff.append(")");
            }
            buff.append(" ");
        }



        // Description
        Contract contract = order.getContract(x);
        if (contract != null) {
            // The GUI form is used only for the equity test and the equity name. The strike,
            // option type and settlement lookup below use the raw order contract.
            contract = ContractConverter.toGui(contract);
        }
        // Equity legs print only the contract name and skip the strike and option part.
        if (cf.isEquity(contract)){
            buff.append(contract.getName()).append(' ');
        } else {
            Contract extContract = cf.resolve(contract);
            if (extContract != null) {
                buff.append(extContract.getName());
                Contract adapterContract = order.getContract(x);
                // The settlement root is looked up in the client contract cache by the raw order
                // contract, not the resolved one.
                if(adapterContract != null && adapterContract instanceof ContractDetails) {
                    ContractDetails clientCachedContractInfo = (ContractDetails) ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().resolveToChainOption(adapterContract);
                    OptionRoot root = clientCachedContractInfo.getSettlement();
                if(root != null) {
                        // The short form shows the root in braces directly after the name. The
                        // detailed form shows its name after a space.
                        buff.append("{").append(root.toString()).append("}");
                    }
                }
                buff.append(" ");
            } else {
                // A contract the factory cannot resolve is shown as "Unsupported Contract" with
                // the original commodity, or left out when that is null too.
                String originalCommodity = order.getOriginalCommodity(x);
                if (originalCommodity != null) {
                    buff.append("Unsupported Contract ").append(originalCommodity).append(" ");
                }
            }
            double strike = OrderEntryUtilities.getOptionStrike(order.getContract(x));
            // A NaN strike marks a leg without an option strike. Only otherwise are the strike and
            // option right appended.
            if (!Double.isNaN(strike)) {
                buff.append(PriceCodec.formatValue(getSideCode(order.getContract(x)), strike));
                buff.append(OrderTextFormatter.describeOptionRightLabel(OrderEntryUtilities.getOptionType(order.getContract(x))));
                buff.append(" ");
            }
        }
        // If the leg is primary give it a price and order type
        if (x == order.getSequence()) {
          // Write Primary leg's price
          buff.append("@");
          // Only the leg whose index equals getSequence() gets a price and order type. Other legs
          // end after their contract text.
          OrderType ot = order.getExchange();
          if (OrderEntryUtilities.isLimitType(ot)) {
              double price = order.getPrice();

              // The order's own price format character is used unless decimal display is on. In
              // that case the format comes from order.getContract(), not from this leg's contract.
              char pfc = order.getPriceFormatChar();
              if (PriceConverter.isDecimal()) {
                  pfc = PriceConverter.getPriceFormatChar(order.getContract());
              }
              buff.append(PriceConverter.formatValue(price, pfc));
          }
          buff.append(" ");
          // Plain LIMIT prints no type name, since "@price" already stands for it. Every other
          // type prints its description.
          buff.append(ot == OrderType.LIMIT ? "" : OrderTextFormatter.describeOrderType(ot));

          if (OrderEntryUtilities.isStopWithLimitType(ot)) {
            double stop = order.getStopPrice();
            // The stop price is shown only for stop-with-limit types, and only when it is not NaN.
            if (!Double.isNaN(stop)) {
                buff.append(" ");
                char pfc = order.getPriceFormatChar();
                if (PriceConverter.isDecimal()) {
                    pfc = PriceConverter.getPriceFormatChar(order.getContract());
                }
                buff.append(PriceConverter.formatValue(stop, pfc));
            }
          }
          String priceExtras = OrderEntryUtilities.describePriceInParens(order, true);
          if (priceExtras != null && priceExtras.length() > 0) {
            buff.append(" ");
            // When extra price text exists, the price is printed again in front of it if it is not
            // NaN, whether or not it was printed after "@".
            if (!Double.isNaN(order.getPrice())) {
              double price = order.getPrice();
              char pfc = order.getPriceFormatChar();
              if (PriceConverter.isDecimal()) {
                  pfc = PriceConverter.getPriceFormatChar(order.getContract());
              }
              buff.append(PriceConverter.formatValue(price, pfc));
              buff.append(" ");
            }
            buff.append(priceExtras);
          }
        }
      }
    }
    catch(Throwable ex) {
        // Any failure while describing is reported, and the partial text built so far is still
        // returned instead of an exception.
        ErrorReporter.report(ex, OrderStatusHelper.class);
    }
    String result = buff.toString();
    StringBuilderPool.recycle(buff);
    return result;
  }

  /**
   * Provide a detailed description for an order.
   */
  public static String describeOrderDetailedPrefixed ( CVSOrder order ) {
    return  describeOrderDetailedPrefixed(order, false);
  }

  /**
   * See {@link #describeOrderDetailedPrefixed(CVSOrder)}.
   */
  public static String describeOrderDetailedPrefixed ( CVSOrder order, boolean prefixOrderKey ) {
      return  describeOrderDetailedFormatted(order, prefixOrderKey, false);
  }

  /**
   * Provide a detailed description for an order, optionally prefixed with the order key
   * and with the legs on separate lines.
   */
  public static String describeOrderDetailedFormatted ( CVSOrder order,
                                                        boolean prefixOrderKey,
                                                        boolean newLineBetweenLegs ) {
    if (order == null) {
       return "";
   }
    final StringBuilder buff = StringBuilderPool.borrow();
    try {
      final String separator = " / ";

      if (prefixOrderKey) {
        if( isUnplacedBlank(order) ) {
          buff.append( "#unplaced: ");
        } else {
          buff.append( "#" + order.getTag(OrderLinkType.THIS_ORDER) + ": ");
        }
      }
      ContractFactory cf = ContractFactory.getInstance();

      for (int x = 0; x < order.getLegCount(); x++) {
        // Qty and side
        if (x != 0) {
          buff.append(separator);
          if( newLineBetweenLegs ) {
            buff.append("\n");
          }
        }
        buff.append(OrderTextFormatter.describeSide(order.getBuySell(x)) + " ");
        int qty = order.getRemainingQty(x);
        buff.append(OrderEntryUtilities.formatQty(order.getContract(x), qty));


        if (order.hasContingencies()) {
            if (order.hasContingency(OrderFeature.ICEBERG)){
              int icebergQty = (Integer)order.getIcebergPattern().first();

              buff.append("(");
              buff.append(icebergQty);
              buff.append(")");
            }

            if (order.hasContingency(OrderFeature.ADV_ICEBERG)){
              SelectionMode iceBergType = order.getIcebergType();

              if (iceBergType == SelectionMode.FIXED){
                int icebergQty = (Integer)order.getIcebergPattern().first();

                buff.append("(");
                buff.append(icebergQty);
                buff.append(")");

              }else if (iceBergType == SelectionMode.RANDOM){
                int icebergQty1 = (Integer)order.getIcebergPattern().first();
                int icebergQty2 = (Integer)order.getIcebergPattern().last();

                buff.append("(");
                buff.append(icebergQty1);
                buff.append("-");
                buff.append(icebergQty2);
                buff.append(")");

              }else if (iceBergType == SelectionMode.SEQUENCE){
                ObjectListView selections = order.getIcebergPattern();

                buff.append("(");
                for (int i = 0; i < selections.size(); i++) {
                  if (i > 0)
                      buff.append('-');
                  buff.append(selections.get(i));
                }
                buff.append(")");

              }
            }
            if (order.hasContingency(OrderFeature.QTS)){
                int count = order.getQtsCount();
                buff.append("(");
                buff.append(count);
                buff.append(")");
            }
        }

        // Unlike the short form, this space is written even without contingencies, and the
        // contingency block sits directly after the quantity.
        buff.append(" ");



        // Description
        Contract contract = order.getContract(x);
        if (contract != null) {
            contract = ContractConverter.toGui(contract);
        }
        if (cf.isEquity(contract)){
            buff.append(contract.getName()).append(' ');
        } else {
            Contract extContract = cf.resolve(contract);
            if (extContract != null) {
                // Spread legs get the long leg description. Other contracts print the pricing name
                // and, after an apostrophe, the settings code, each only when present.
                if ( extContract instanceof SpreadLeg ) {
                    buff.append ( LegUtil.describeLong( (SpreadLeg)extContract ) );
                } else {
                    if (extContract.getPricing() != null) {
                        buff.append ( extContract.getPricing().getLabel(true) );
                    }
                    if (extContract.getSettings() != null) {
                        buff.append ( "'" ).append ( extContract.getSettings().getShortYear() );
                        }
                    }
                Contract adapterContract = order.getContract(x);
                if(adapterContract != null && adapterContract instanceof ContractDetails) {
                    ContractDetails clientCachedContractInfo = (ContractDetails) ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().resolveToChainOption(adapterContract);
                    OptionRoot root = clientCachedContractInfo.getSettlement();
                    if(root != null) {
                        buff.append(" ");
                        buff.append(root.getName());
                    }
                }
                buff.append(" ");
                // Delegating entries print their own name. Other contracts print their
                // instrument's name.
                if (extContract instanceof DelegatingEntry) {
                        buff.append(extContract.getName());
                } else {
                    buff.append(extContract.getInstrument().getName());
                }
                buff.append(" ");
                if (cf.isOtc(extContract)) {
                    buff.append("OTC ");
                }
            } else {
                String originalCommodity = order.getOriginalCommodity(x);
                if (originalCommodity != null) {
                    buff.append("Unsupported Contract ").append(originalCommodity).append(" ");
                }
            }
            double strike = OrderEntryUtilities.getOptionStrike(order.getContract(x));
            if (!Double.isNaN(strike)) {
                buff.append(PriceCodec.formatValue(getSideCode(order.getContract(x)), strike));
                buff.append(OrderTextFormatter.describeOptionRightLabel(OrderEntryUtilities.getOptionType(order.getContract(x))));
                buff.append(" ");
            }
        }
        // If the leg is primary give it a price and order type
        if (x == order.getSequence()) {
          // Write Primary leg's price
          buff.append("@");
          OrderType ot = order.getExchange();
          if (OrderEntryUtilities.isLimitType(ot)) {
              double price = order.getPrice();

              char pfc = order.getPriceFormatChar();
              if (PriceConverter.isDecimal()) {
                  pfc = PriceConverter.getPriceFormatChar(order.getContract());
              }
              buff.append(PriceConverter.formatValue(price, pfc));
          }
          buff.append(" ");
          buff.append(ot == OrderType.LIMIT ? "" : OrderTextFormatter.describeOrderType(ot));

          if (OrderEntryUtilities.isStopWithLimitType(ot)) {
            double stop = order.getStopPrice();
            if (!Double.isNaN(stop)) {
                buff.append(" ");
                char pfc = order.getPriceFormatChar();
                if (PriceConverter.isDecimal()) {
                    pfc = PriceConverter.getPriceFormatChar(order.getContract());
                }
                buff.append(PriceConverter.formatValue(stop, pfc));
            }
          }
          String priceExtras = OrderEntryUtilities.describePriceInParens(order, true);
          if (priceExtras != null && priceExtras.length() > 0) {
            buff.append(" ");
            if (!Double.isNaN(order.getPrice())) {
              double price = order.getPrice();
              char pfc = order.getPriceFormatChar();
              if (PriceConverter.isDecimal()) {
                  pfc = PriceConverter.getPriceFormatChar(order.getContract());
              }
              buff.append(PriceConverter.formatValue(price, pfc));
              buff.append(" ");
            }
            buff.append(priceExtras);
          }
        }
      }
    }
    catch(Throwable ex) {
        ErrorReporter.report(ex, OrderStatusHelper.class);
    }
    String result = buff.toString();
    StringBuilderPool.recycle(buff);
    return result;
  }

  /**
   * Description without an order key prefix, detailed or short as the settings choose.
   */
  public static String describeOrderAutoPrefixed (CVSOrder order) {
      return describeOrderAutoPrefixed (order, false);
  }

  /**
   * Description with an optional order key prefix and all legs on one line, detailed or short as
   * the settings choose.
   */
  public static String describeOrderAutoPrefixed (CVSOrder order, boolean prefixOrderKey) {
      return describeOrderAutoFormatted (order, prefixOrderKey, false);
  }

  /**
   * Uses the detailed description when full messages are enabled in the settings,
   * otherwise the short description.
   */
  public static String describeOrderAutoFormatted (CVSOrder order, boolean prefixOrderKey, boolean newLineBetweenLegs) {
      // The setting is read on every call, so a change applies to the next description.
      if (OrderEntrySettings.getInstance().isFullMessages()) {
          return describeOrderDetailedFormatted(order, prefixOrderKey, newLineBetweenLegs);
      }
      return describeOrderFormatted(order, prefixOrderKey, newLineBetweenLegs);
  }

  /**
   * Describes the translated status detail of the order, followed by its control broker location.
   */
  public static String describeOrderAdapter( CVSOrder order) {
    // The order must not be null; nothing here checks or catches it.
    String statusDetail = order.getStatusDetail();
    MessageTranslator t = MessageTranslator.getInstance();

    StringBuffer result = new StringBuffer();
    result.append( t.translate(statusDetail, AdapterType.OE_ADAPTER) );

    // Append the control broker location, if known.
    if (order.getControlBroker() != null){
        result.append("(");
        result.append(OrderTextFormatter.describeOrderLocation(order.getControlBroker()));
        result.append(")");
    }

    return result.toString();

  }

  /**
   * @return True if the order's buy_sell state is {@link Side#BUY}, false otherwise.
   */
  public static boolean isBuyOrder ( CVSOrder cvsOrder ) {
    try {
      // A failure, such as a null order, is reported and answered as not buy, so callers choosing
      // between two variants get the sell one.
      return cvsOrder.getBuySell() == Side.BUY;
    }
    catch ( Throwable ex ) {
        ErrorReporter.report(ex, OrderStatusHelper.class);
    }

    return false;
  }

  /**
   * Get the remaining quantity of the order by subtracting the filled quantity from the total.
   */
  public static int getUnfilledQuantity ( CVSOrder cvsOrder ) {
    try {
      // E.g. total 10 and filled 3 gives 7. 0 is also returned on failure, the same as for a fully
      // filled order.
      return cvsOrder.getTotalQty() - cvsOrder.getFilledQty();
    }
    catch ( Throwable ex ) {
        ErrorReporter.report(ex, OrderStatusHelper.class);
    }

    return 0;
  }

  /**
   * True if the order is pending, or has no order id while not being unplaced.
   */
  public static boolean isPendingOrUnsent ( CVSOrder cvsOrder ) {
    try {
      // An order without a THIS_ORDER tag counts as unsent unless it is unplaced.
      boolean unsent = cvsOrder.getTag(OrderLinkType.THIS_ORDER) == null && !isUnplaced(cvsOrder);
      return isPending(cvsOrder) || unsent;
    }
    catch ( Throwable ex ) {
        ErrorReporter.report(ex, OrderStatusHelper.class);
    }

    return false;
  }

  /**
   * Checks if a given order is a timed order.
   */
  public static boolean isTimedOrder( CVSOrder order) {
      // Only unplaced orders can be timed. A null order gives false through isUnplaced.
      if(!isUnplaced(order)) {
        return false;
      }
      if(order.getRoutingTertiary() != CVS.contingency.OrderType.TIMED_ENTRY &&
          order.getRoutingTertiary() != CVS.contingency.OrderType.TIMED_EXIT) {
        return false;
      }
      return true;
  }

   /**
    * Gets the correct icon for a order item in the user and itemviews.
    */
   public static ImageIcon getOrderIcon( CVSOrder order) {
     ImageIcon icon = null;
     // Branch order sets the precedence: timed first, then unplaced, then inactive, then working
     // orders by group and contingency. A timed order is also unplaced, so testing unplaced first
     // would hide the timer icon.
     if (isTimedOrder(order)) {
       icon = isBuyOrder( order) ? IconLoader.loadIcon("oe buy order with timer") : IconLoader.loadIcon("oe sell order with timer");
     } else if (isUnplaced(order)) {
       icon = isBuyOrder( order) ? IconLoader.loadIcon("oe buy unplaced order") : IconLoader.loadIcon("oe sell unplaced order");
     } else if (!isWorking(order)) { //Orders which are not active any more.  Show as gray
       icon = isBuyOrder(order)? IconLoader.loadIcon("oe buy order") : IconLoader.loadIcon("oe sell order");
       // Orders that are no longer working get the plain icon in grayscale.
       icon = ImageTools.toGrayscaleIcon(icon); //Grey icon for non-working orders
     } else {
         boolean group = (order.getTag(OrderLinkType.ORDER_GROUP) != null);
         OrderEntryAPI api = OrderEntryAPI.getInstance();
         // The contingency lookup runs only for working orders and is skipped when no API instance
         // exists.
         OrderContingency actionContingency = api != null ? api.getOrderForEntry(order, OrderEntryController.getInstance().getTradingMode()) : null;

         if (group && actionContingency != null) {
            icon = isBuyOrder(order)? IconLoader.loadIcon("oe buy order symbol gc") : IconLoader.loadIcon("oe sell order symbol gc");
         } else if (group) {
            icon = isBuyOrder(order)? IconLoader.loadIcon("oe buy order symbol g") : IconLoader.loadIcon("oe sell order symbol g");
         } else if (actionContingency != null) {
            icon = isBuyOrder(order)? IconLoader.loadIcon("oe buy order symbol c") : IconLoader.loadIcon("oe sell order symbol c");
         } else {
            icon = isBuyOrder(order)? IconLoader.loadIcon("oe buy order") : IconLoader.loadIcon("oe sell order");
         }
     }

     return icon;
  }

  /**
   * Gets the correct icon for a order group item in the user and itemviews.
   */
  public static ImageIcon getOrderGroupIcon(CVS.q.u.orderbook.OrderRecord group) {
    ImageIcon icon = null;

    // Any side other than BUY, including null, gets the sell icon.
    if (group.getSide() == Side.BUY) {
         icon = IconLoader.loadIcon("oe buy order group");
    }else
        icon = IconLoader.loadIcon("oe sell order group");

    return icon;
  }

  /**
   * Whether an Order can be in the Unplaced-Odr table
   *  (is not unplaced deleted)
  */
  public static boolean isNotUnplacedDeletedState( CVSOrder order) {
      // A null order cannot be in the table and gives false.
      if (order == null) {
          return false;
      }

      if(order.getState() == OrderStatus.UNPLACED_DELETED ) {
        return false;
      }
      return true;
  }

  /**Exec Type
     * Returns the formatted text to be displayed in the Exec Type column.
     *
     */
    public static String getExecutionText(CVSOrder order) {
    OrderType orderType = order.getExchange();
            // EVEN or no order type has no execution text and gives null.
            if (orderType == OrderType.EVEN || orderType == null)
            {
                return null;
            }

            //Keep expressed as order contingency, if specified
            String exchangeTypeText = OrderTextFormatter.describeOrderType(orderType);
            ObjectListView oaOrderFeatureList = order.getContingencies();

            // Contingencies take precedence over routing. With any contingency the text is the
            // type followed by the contingency names, e.g. "<type> (<first>, <second>)".
            if(oaOrderFeatureList.size() > 0)
            {
                StringBuilder oaFeatureStringBuilder = StringBuilderPool.borrow();
                oaFeatureStringBuilder.append(exchangeTypeText);
                oaFeatureStringBuilder.append(" (");

                for (int i = 0; i < oaOrderFeatureList.size(); i++){
                   OrderFeature orderFeature = (OrderFeature)oaOrderFeatureList.get(i);
                   if (i > 0) {
                       oaFeatureStringBuilder.append(", ");
                   }
                    oaFeatureStringBuilder.append(OrderTextFormatter.describeOrderAttribute(orderFeature));
                }

                oaFeatureStringBuilder.append(')');
                String temp = oaFeatureStringBuilder.toString();
                StringBuilderPool.recycle(oaFeatureStringBuilder);
                return temp;
            }

            // Display route conditions with Execution Type
            CVS.contingency.OrderType primary = order.getRoutingPrimary();
            if (primary != null)
            {
              // Canceled orders, replaced or not, show only the type.
              if( isCanceled(order) || isCanceledReplacing(order) ) {
                return exchangeTypeText;
              }
              // Limit-order is default
              if (primary == CVS.contingency.OrderType.LIMIT)
              {
                  return exchangeTypeText;
              }
              else if (CVS.contingency.OrderType.isSynthetic(primary))
              {
                  // Synthetic routes replace the type text entirely.
                  return primary.getShortName();
              }
              else if (order.isSecondaryRouteSpecial()){
                  // The OCO form is checked before the spread legger, so it wins when both apply.
                  return  "OCO " + primary.getShortName() + ", " + exchangeTypeText;
              }
              else if ((order.getRoutingSecondary() == CVS.contingency.OrderType.SPREAD_LEGGER)) {
                return order.getRoutingSecondary().getShortName() + ", " + exchangeTypeText;
              }

              return primary.getShortName() + ", " + exchangeTypeText;
            }
            else
            {
              return exchangeTypeText;
            }

  }

  /**
   * Give-up text that shows the firm by its id, without the clearing firm lookup.
   */
  public static String getGiveUpInfo(CVSOrder order) {
      return getGiveUpInfoDetailed(order, false);
  }
  /**
   * Return give-up tooltip text, else null if not give-up order.
   */
  public static String getGiveUpInfoDetailed(CVSOrder order, boolean detailed) {
      if(order == null) {
          return null;
      }
      // Needs the GIVE_UP contingency plus both firm id and account; otherwise null.
      if(!order.hasContingency(OrderFeature.GIVE_UP)) {
          return null;
      }
      if(order.getGiveUpFirmId() == null || order.getGiveUpAccount() == null) {
          return null;
      }
      HashMap extras = new HashMap(2);

        // The raw firm id is stored before the detailed lookup so that, if the lookup below
        // throws, the message is still built with the id rather than without a firm.
        extras.put("firm", order.getGiveUpFirmId());
      if (!detailed) {
            extras.put("firm", order.getGiveUpFirmId());
      } else {
          try {
              ClearingFirms cf = ClearingFirms.getInstance();

              // The firm is looked up for this order's contract. When it is not found, the raw id
              // is kept.
              Firm firm = cf.findFirm(order.getGiveUpFirmId(), order.getContract());
              if (firm != null) {
                  extras.put("firm", firm.toString());
          } else {
                  extras.put("firm", order.getGiveUpFirmId());
              }
          }catch (Throwable lt) {
              ErrorReporter.report(lt, OrderStatusHelper.class, "exception for Firm details for give-up order "+order);
          }
      }
      extras.put("account", order.getGiveUpAccount());
      return CVS.i18n.Messages.getMessage("OrderEntry", "Give-up Info", extras);
  }

  /**
   * Return EFP, EFR or ENLT tooltip text.
   * Returns null if not EFP, EFR or ENLT order.
   */
  public static String getEfpInfo(CVSOrder order) {
      // The default includes the client name.
      return getEfpInfoDetailed(order, true);
  }
  
  /**
   * Return EFP, EFR or ENLT tooltip text.
   * Returns null if not EFP, EFR or ENLT order.
   */
  public static String getEfpInfoDetailed(CVSOrder order, boolean includeClientName) {
      try {
         if (order == null || (!order.hasContingency(OrderFeature.EFP) && !order.hasContingency(OrderFeature.EFR)
                 && !order.hasContingency(OrderFeature.ENLT))) {
            return null;
        }
         final StringBuilder sb = StringBuilderPool.borrow();
         // Only one label is written: EFP wins over EFR, and EFR over ENLT.
         if (order.hasContingency(OrderFeature.EFP)) {
               sb.append(OrderTextFormatter.describeOrderAttribute(OrderFeature.EFP)).append(": ");
         }else if (order.hasContingency(OrderFeature.EFR)) {
               sb.append(OrderTextFormatter.describeOrderAttribute(OrderFeature.EFR)).append(": ");
         } else if(order.hasContingency(OrderFeature.ENLT)){
             sb.append(OrderTextFormatter.describeOrderAttribute(OrderFeature.ENLT)).append(": ");
         }
         // Each contra detail is appended only when set.
         if (order.getContraFirm() != null) {
             HashMap extras = new HashMap(1);
             extras.put("firmID", order.getContraFirm());
             sb.append(CVS.i18n.Messages.getMessage("OrderEntry", "EFP Contra FirmID", extras));
         }
         if (order.getContraAccount() != null) {
             HashMap extras = new HashMap(1);
             extras.put("account", order.getContraAccount());
             sb.append(CVS.i18n.Messages.getMessage("OrderEntry", "EFP Contra Account", extras));
         }
         if (order.getEfpContractNo() != null) {
             HashMap extras = new HashMap(1);
             extras.put("contractNo", order.getEfpContractNo());
             sb.append(CVS.i18n.Messages.getMessage("OrderEntry", "EFP Contract#", extras));
         }
         if (includeClientName && order.getNltClientName() != null){
                    OrderTextFormatter.appendAccountOfTpClient (sb, order.getNltClientName());
         } 
 
         String s = sb.toString();
         StringBuilderPool.recycle(sb);
         return s.length() > 0 ? s : null;
      } catch (Throwable lt) {
          // On failure the error is reported and null is returned, the same as for an order
          // without these contingencies.
          ErrorReporter.report(lt, OrderStatusHelper.class, "exception generating EFP or EFR representation for order "+order);
         return null;
      }
  }

  /**
   * Construct order summary extended with give-up or EFP, EFR and ENLT information.
   */
  public static String describeOrderWithExtras(CVSOrder order, boolean longSymbolResults) {
      if(order == null) {
          return "";
      }
      String s = "";
      if(longSymbolResults) {
          // The order key prefix is used only for orders that are not unplaced.
          s = describeOrderDetailedPrefixed(order, !isUnplaced(order));
      } else {
          s = describeOrderPrefixed(order, !isUnplaced(order));
      }
      // Give-up info takes precedence. EFP, EFR or ENLT info is added only when there is no
      // GIVE_UP contingency.
      if(order.hasContingency(OrderFeature.GIVE_UP)) {
          String gu = getGiveUpInfo(order);
          if(gu != null) {
              final StringBuilder sb = StringBuilderPool.borrow();
              sb.append(s).append(" ").append(gu);
              s = sb.toString();
              StringBuilderPool.recycle(sb);
          }
      } else if(order.hasContingency(OrderFeature.EFP) || order.hasContingency(OrderFeature.EFR) || order.hasContingency(OrderFeature.ENLT)) {
          String efp = getEfpInfo(order);
          if(efp != null) {
              final StringBuilder sb = StringBuilderPool.borrow();
              sb.append(s).append(" ").append(efp);
              s = sb.toString();
              StringBuilderPool.recycle(sb);
          }
      }
      return s;
  }

    /**
     * True if the order reached a final state: filled, cancelled, rejected or expired.
     */
    public static boolean isFinished(CVSOrder order) {
        return isFilled(order) || isCanceled(order) || isRejected(order) || isExpired(order);
    }
    /**
     * True if the order is working and trades a spread (a strategy contract).
     */
    public static boolean isWorkingSpread(CVSOrder order) {
        return order != null && isWorking(order)
               && ContractFactory.getInstance().isStrategy(order.getContract());
    }

    /**
     * True if the order is held locally, in the workstation, rather than at the exchange.
     */
    public static boolean isLocal(CVSOrder order) {
        return order != null && order.getControlBroker() == OrderLocation.IN_WORKSTATION;
    }
}
