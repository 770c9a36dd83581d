/*
 * Converts order-domain enum values into localized labels (looked up through Messages, mostly in
 * the "OrderEntry" bundle) or fixed unlocalized codes, and assembles multi-part text for tickets,
 * orders, fills, open positions, requests for quote and nested order groups. The single-value
 * methods are plain switches that return an empty string for null or for a constant they do not
 * list. The composite methods call those switches. Each borrows a StringBuilder from
 * StringBuilderPool, appends section by section, takes the String and recycles the builder. Two
 * static DateFormatter fields set up once in the static initializer serve the composite methods.
 * The tree methods recurse through nested groups and hand each leaf to describeTicketCompact or
 * describeOrder.
 */
package CVS.order.text;

import CVS.FeatureGate;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.DelegatingEntry;
import CVS.contract.FormulaInstrument;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionRoot;
import CVS.contract.PriceCodec;
import CVS.contract.YearCode;
import CVS.i18n.Messages;
import CVS.r.order.Blotter;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderGroup;
import CVS.r.order.ReplacementTicket;
import CVS.r.order.Security;
import CVS.order.AccountField;
import CVS.order.ConnectionState;
import CVS.order.ContingencyType;
import CVS.order.EventType;
import CVS.order.ExecutionMode;
import CVS.order.ExecutionStatus;
import CVS.order.FeedSource;
import CVS.order.OpenClose;
import CVS.order.OptionRight;
import CVS.order.OrderFeature;
import CVS.order.OrderLocation;
import CVS.order.OrderOrigin;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.SelectionMode;
import CVS.order.SettlementType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.TradeableStatus;
import CVS.quotes.ContractConverter;
import CVS.quotes.PriceConverter;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.SecurityCache;
import CVS.dom.connection.CVSOrder;
import CVS.order.entry3.OrderEntryUtil;
import CVS.util.DateFormatter;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Turns order domain enums and order records into text.
 *
 * <p>Each {@code describe*} method converts a single value to a localized label or a short code.
 * The composite helpers ({@code describeTicket*}, {@code describeOrder}, {@code describeFill},
 * {@code describeOpenPosition}, {@code describeRfq}) build multi-line text.</p>
 */
public class OrderTextFormatter {
  /** GMT timestamp formatter ("[yyyy-MM-dd HH:mm:ss]"). */
  private static DateFormatter timestampFormat;
  /** Date-only formatter (MM/dd/yyyy). */
  private static DateFormatter dateFormat;

  static {
    // The square brackets are part of the pattern, so every formatted timestamp already comes
    // wrapped as "[...]" and callers add no brackets of their own.
    timestampFormat = new DateFormatter(new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]"));
    // Pinning the zone to GMT keeps logged timestamps the same whatever the host's default zone
    // is; without this call SimpleDateFormat formats in the JVM default zone.
    timestampFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    // No time zone is set here, so the date-only format uses the JVM default zone. Only
    // describeTicketWithOptions uses it, to print a GTD expiry date.
    dateFormat = new DateFormatter(new SimpleDateFormat("MM/dd/yyyy"));
  }

  /** Prevents instantiation; all members are static. */
  private OrderTextFormatter() {}

  /**
   * Describes the given value with the matching typed describe method, or with
   * {@code String.valueOf(value)} for any other type.
   */
  public static String describeAny(Object value) {
    // Picks the typed method by runtime class; the checks cannot overlap because each tested type
    // is a distinct enum. For several enums the short variant is chosen (for example
    // describeOptionRightShort, not describeOptionRightLabel). A null value fails every instanceof
    // test and reaches String.valueOf, which yields the text "null", not the empty string the
    // typed methods give.
    if (value instanceof OrderType)
      return describeOrderType((OrderType) value);
    else if (value instanceof Side)
      return describeSide((Side) value);
    else if (value instanceof ExecutionStatus)
      return describeFillStatus((ExecutionStatus) value);
    else if (value instanceof TimeInForce)
      return describeTimeInForce((TimeInForce) value);
    else if (value instanceof OpenClose)
      return describeOpenClose((OpenClose) value);
    else if (value instanceof FeedSource)
      return describeAdapterType((FeedSource) value);
    else if (value instanceof OrderStatus)
      return describeOrderStatus((OrderStatus) value);
    else if (value instanceof TradeType)
      return describeTradeMethod((TradeType) value);
    else if (value instanceof OptionRight)
      return describeOptionRightShort((OptionRight) value);
    else if (value instanceof ConnectionState)
      return describeConnectionState((ConnectionState) value);
    else if (value instanceof OrderFeature)
      return describeOrderAttribute((OrderFeature) value);
    else if (value instanceof SettlementType)
      return describeExerciseStatus((SettlementType) value);
    else if (value instanceof SelectionMode)
      return describeDisplayMode((SelectionMode) value);
    else return String.valueOf(value);
  }

  /** Returns the localized short order type label or empty string for null. */
  public static String describeOrderType(OrderType type) {
    // Null is answered before the switch, because switching on a null enum reference throws
    // NullPointerException.
    if (type == null) return "";
    // Each message key is spelled exactly like its enum constant, so the bundle entry for a
    // constant is found under that constant's name.
    switch (type) {
      case LIMIT:
        return Messages.getMessage("OrderEntry", "LIMIT");
      case MKT:
        return Messages.getMessage("OrderEntry", "MKT");
      case STOP:
        return Messages.getMessage("OrderEntry", "STOP");
      case STL:
        return Messages.getMessage("OrderEntry", "STL");
      case STWL:
        return Messages.getMessage("OrderEntry", "STWL");
      case OB:
        return Messages.getMessage("OrderEntry", "OB");
      case MIT:
        return Messages.getMessage("OrderEntry", "MIT");
      case MOO:
        return Messages.getMessage("OrderEntry", "MOO");
      case MOC:
        return Messages.getMessage("OrderEntry", "MOC");
      case SOO:
        return Messages.getMessage("OrderEntry", "SOO");
      case SOC:
        return Messages.getMessage("OrderEntry", "SOC");
      case SCO:
        return Messages.getMessage("OrderEntry", "SCO");
      case SLCO:
        return Messages.getMessage("OrderEntry", "SLCO");
      case SCOL:
        return Messages.getMessage("OrderEntry", "SCOL");
      case OBOO:
        return Messages.getMessage("OrderEntry", "OBOO");
      case OBOC:
        return Messages.getMessage("OrderEntry", "OBOC");
      case CAB:
        return Messages.getMessage("OrderEntry", "CAB");
      case EVEN:
        return Messages.getMessage("OrderEntry", "EVEN");
      case TAS:
        return Messages.getMessage("OrderEntry", "TAS");
      case FUNARI:
        return Messages.getMessage("OrderEntry", "FUNARI");
      case MKTLMT:
        return Messages.getMessage("OrderEntry", "MKTLMT");
      case LOD:
        return Messages.getMessage("OrderEntry", "LOD");
      case HOD:
        return Messages.getMessage("OrderEntry", "HOD");
      // Any constant missing from the list above falls here and renders as empty text instead of
      // failing.
      default:
        return "";
    }
  }

  /** Returns the localized side label ("Buy" / "Sell") or empty string. */
  public static String describeSide(Side side) {
    // A null side returns empty text before the switch is entered.
    if (side == null) return "";
    // Only BUY and SELL have labels; any other Side constant drops out of the switch to the
    // empty-string return.
    switch (side) {
      case BUY:
        return Messages.getMessage("OrderEntry", "Buy");
      case SELL:
        return Messages.getMessage("OrderEntry", "Sell");
    }
    return "";
  }

  /** Returns the localized fill status label (e.g., "Filled", "Busted") or empty string. */
  public static String describeFillStatus(ExecutionStatus status) {
    // A null status returns empty text before the switch is entered.
    if (status == null) return "";
    switch (status) {
      // ExecutionStatus.NEW is shown with the "Filled" key, the same key describeOrderStatus uses
      // for OrderStatus.FILLED.
      case NEW:
        return Messages.getMessage("OrderEntry", "Filled");
      case REPORTED:
        return Messages.getMessage("OrderEntry", "Reported");
      case UNREPORTED:
        return Messages.getMessage("OrderEntry", "Unreported");
      case BUSTED:
        return Messages.getMessage("OrderEntry", "Busted");
      case TAKEN:
        return Messages.getMessage("OrderEntry", "Taken");
    }
    return "";
  }

  /**
   * Returns the fill status label, suffixed with "-Care" when requested and not empty.
   *
   * @param status the fill status to describe
   * @param isCareOrder whether the fill belongs to a care order
   */
  public static String describeFillStatusWithCare(ExecutionStatus status, boolean isCareOrder) {
    // The base label is computed first so the suffix decision can look at its length.
    String desc = describeFillStatus(status);
    // The suffix is added only to non-empty text, so a null or unlisted status stays "" even for a
    // care order. Example: BUSTED with isCareOrder true gives the "Busted" label followed by
    // "-Care".
    return isCareOrder && desc != null && desc.length() > 0 ? desc + "-Care" : desc;
  }

  /** Returns the localized time-in-force label (e.g., "Day", "GTC") or empty string. */
  public static String describeTimeInForce(TimeInForce timeInForce) {
    // A null time in force returns empty text; unlisted constants reach the final empty-string
    // return.
    if (timeInForce == null) return "";
    switch (timeInForce) {
      case DAY:
        return Messages.getMessage("OrderEntry", "Day");
      case GTC:
        return Messages.getMessage("OrderEntry", "GTC");
      case GTD:
        return Messages.getMessage("OrderEntry", "GTD");
      case FAK:
        return Messages.getMessage("OrderEntry", "FAK");
      case FOK:
        return Messages.getMessage("OrderEntry", "FOK");
      case OPG:
        return Messages.getMessage("OrderEntry", "OPG");
      case CLS:
        return Messages.getMessage("OrderEntry", "CLS");
    }
    return "";
  }

  /** Returns the localized short open/close label or empty string. */
  public static String describeOpenClose(OpenClose openClose) {
    if (openClose == null) return "";
    switch (openClose) {
      case OPEN:
        // The "short version" keys give the abbreviated wording; describeOpenCloseLabel looks up
        // the plain "Open" and "Close" keys for the long form.
        return Messages.getMessage("OrderEntry", "short version Open");
      case CLOSE:
        return Messages.getMessage("OrderEntry", "short version Close");
    }
    return "";
  }

  /** Returns the short adapter code (e.g., "TT", "CQG") or empty string. */
  public static String describeAdapterType(FeedSource adapter) {
    // These adapter codes are literal strings, not bundle lookups, so they stay the same in every
    // locale; describeAdapterCode returns the same codes.
    if (adapter == null) return "";
    switch (adapter) {
      case TT:
        return "TT";
      case CQG:
        return "CQG";
      case OAK:
        return "OAK";
      case RTH:
        return "RTH";
      case PTS:
        return "PTS";
      case QST_FIX:
        // QST_FIX is the only code that differs from its constant name: the underscore becomes a
        // space.
        return "QST FIX";
      case QOR:
        return "QOR";
    }
    return "";
  }

  /** Returns the localized order status label or empty string for null. */
  public static String describeOrderStatus(OrderStatus status) {
    // A null status returns empty text before the switch; the message keys are the readable
    // English status names.
    if (status == null) return "";
    switch (status) {
      case ACCEPTED_FOR_BIDDING:
        return Messages.getMessage("OrderEntry", "Accepted for Bidding");
      case DONE_FOR_DAY:
        return Messages.getMessage("OrderEntry", "Done for Day");
      case STOPPED:
        return Messages.getMessage("OrderEntry", "Stopped");
      case SUSPENDED:
        return Messages.getMessage("OrderEntry", "Suspended");
      case CALCULATED:
        return Messages.getMessage("OrderEntry", "Calculated");
      case EXPIRED:
        return Messages.getMessage("OrderEntry", "Expired");
      case PENDING_ACCEPT:
        return Messages.getMessage("OrderEntry", "Pending Accept");
      case ADAPTER_ACCEPTED:
        return Messages.getMessage("OrderEntry", "Adapter Accepted");
      case PARTIALLY_FILLED:
        return Messages.getMessage("OrderEntry", "Partially Filled");
      case FILLED:
        return Messages.getMessage("OrderEntry", "Filled");
      case PENDING_NEW:
        return Messages.getMessage("OrderEntry", "Pending New");
      case NEW_ORDER:
        return Messages.getMessage("OrderEntry", "New Order");
      case PENDING_REPLACING:
        return Messages.getMessage("OrderEntry", "Pending Replacing");
      case REPLACING:
        return Messages.getMessage("OrderEntry", "Replacing");
      case PENDING_CANCEL:
        return Messages.getMessage("OrderEntry", "Pending Cancel");
      case CANCELED:
        return Messages.getMessage("OrderEntry", "Canceled");
      case PENDING_REJECT:
        return Messages.getMessage("OrderEntry", "Pending Reject");
      case REJECTED:
        return Messages.getMessage("OrderEntry", "Rejected");
      case UNPLACED:
        return Messages.getMessage("OrderEntry", "Unplaced");
      // SENT_BY_THE_EXCHANGE uses a longer key than its constant name suggests, ending in
      // "gateway".
      case SENT_BY_THE_EXCHANGE:
        return Messages.getMessage("OrderEntry", "Sent by the exchange gateway");
      case REJECTED_BY_BROKER:
        return Messages.getMessage("OrderEntry", "Rejected by Broker");
      case HELD:
        return Messages.getMessage("OrderEntry", "Held");
      case HELD_RECALLED:
        return Messages.getMessage("OrderEntry", "Held-Recalled");
      case RECEIVED:
        return Messages.getMessage("OrderEntry", "Received");
      case PARKED:
        return Messages.getMessage("OrderEntry", "Parked");
      case QUEUED:
        return Messages.getMessage("OrderEntry", "Queued");
      case OPPOSITE_ACCEPTED:
        return Messages.getMessage("OrderEntry", "Opposite Accepted");
      case OPPOSITE_DECLINED:
        return Messages.getMessage("OrderEntry", "Opposite Declined");
      case VERIFIED:
        return Messages.getMessage("OrderEntry", "Verified");
      case APPROVED:
        return Messages.getMessage("OrderEntry", "Approved");
    }
    return "";
  }

  /**
   * Returns the order status label, suffixed with "-Care" when requested and not empty.
   *
   * @param status the order status to describe
   * @param isCareOrder whether the order is a care order
   */
  public static String describeOrderStatusWithCare(OrderStatus status, boolean isCareOrder) {
    // The care suffix follows the same rule as describeFillStatusWithCare: it is appended only
    // when the base label is non-empty.
    String desc = describeOrderStatus(status);
    if (isCareOrder && desc != null && desc.length() > 0) desc = desc + "-Care";
    return desc;
  }

  /** Returns the localized trade method label (e.g., "Electronic") or empty string. */
  public static String describeTradeMethod(TradeType tradeMethod) {
    // A null trade method returns empty text; unlisted constants reach the final empty-string
    // return.
    if (tradeMethod == null) return "";
    switch (tradeMethod) {
      case PIT_TRADED:
        return Messages.getMessage("OrderEntry", "Pit-Traded");
      case ELECTRONIC:
        return Messages.getMessage("OrderEntry", "Electronic");
      case EFP:
        return Messages.getMessage("OrderEntry", "EFP");
      case EFR:
        return Messages.getMessage("OrderEntry", "EFR");
      case ENLT:
        return Messages.getMessage("OrderEntry", "eNLT");
    }
    return "";
  }

  /** Returns the localized short option right label or empty string. */
  public static String describeOptionRightShort(OptionRight optionRight) {
    // Short option-right labels come from the "short version" keys; describeOptionRightLabel gives
    // the long "Put"/"Call" wording.
    if (optionRight == null) return "";
    switch (optionRight) {
      case PUT:
        return Messages.getMessage("OrderEntry", "short version Put");
      case CALL:
        return Messages.getMessage("OrderEntry", "short version Call");
    }
    return "";
  }

  /** Returns the localized connection state label (e.g., "Connected") or empty string. */
  public static String describeConnectionState(ConnectionState connectionState) {
    if (connectionState == null) return "";
    switch (connectionState) {
      // The transitional states come from the "OrderEntry" bundle.
      case CONNECTING:
        return Messages.getMessage("OrderEntry", "Connecting");
      case CONNECTED:
        // The two settled states, CONNECTED and DISCONNECTED, are looked up in the "General"
        // bundle instead, as describeMessageType also does for its CONNECTED and DISCONNECTED
        // events.
        return Messages.getMessage("General", "Connected");
      case DISCONNECTING:
        return Messages.getMessage("OrderEntry", "Disconnecting");
      case DISCONNECTED:
        return Messages.getMessage("General", "Disconnected");
    }
    return "";
  }

  /** Returns the localized order attribute label for the given feature flag. */
  public static String describeOrderAttribute(OrderFeature orderAttribute) {
    // Most attribute keys use an "id_" prefix; GIVE_UP and FORCE_ORDER are looked up by readable
    // text keys instead.
    if (orderAttribute == null) return "";
    switch (orderAttribute) {
      case ICEBERG:
        return Messages.getMessage("OrderEntry", "id_iceberg");
      case ADV_ICEBERG:
        return Messages.getMessage("OrderEntry", "id_advanced_iceberg");
      case TRAILING:
        return Messages.getMessage("OrderEntry", "id_trailing");
      case SYNTHETIC:
        return Messages.getMessage("OrderEntry", "id_synthetic");
      case TIMED:
        return Messages.getMessage("OrderEntry", "id_timed");
      case AON:
        return Messages.getMessage("OrderEntry", "id_all_or_none");
      case QTS:
        return Messages.getMessage("OrderEntry", "id_quantity_triggered_stop");
      case PARKED:
        return Messages.getMessage("OrderEntry", "id_parked");
      case EFP:
        return Messages.getMessage("OrderEntry", "id_efp");
      case EFR:
        return Messages.getMessage("OrderEntry", "id_efr");
      case ENLT:
        return Messages.getMessage("OrderEntry", "id_enlt");
      case GIVE_UP:
        return Messages.getMessage("OrderEntry", "Give-up");
      case VTI:
        return Messages.getMessage("OrderEntry", "id_volume_triggered_iceberg");
      case FORCE_ORDER:
        return Messages.getMessage("OrderEntry", "Force Order");
    }
    return "";
  }

  /** Returns the localized execution location label (client, server, exchange). */
  public static String describeExecutionLocation(OrderOrigin executionLocation) {
    // A null location returns empty text; each listed constant maps to a hyphenated side label.
    if (executionLocation == null) return "";
    switch (executionLocation) {
      case CLIENT:
        return Messages.getMessage("OrderEntry", "Client-Side");
      case SERVER:
        return Messages.getMessage("OrderEntry", "Server-Side");
      case EXCHANGE:
        return Messages.getMessage("OrderEntry", "Exchange-Side");
    }
    return "";
  }

  /** Returns the localized exercise/settlement type label. */
  public static String describeExerciseStatus(SettlementType exerciseStatus) {
    // A null status returns empty text before the switch is entered.
    if (exerciseStatus == null) return "";
    switch (exerciseStatus) {
      case EXERCISED:
        return Messages.getMessage("OrderEntry", "Exercised");
      case OFFSETTED_AGAINST:
        return Messages.getMessage("OrderEntry", "Offset by Exercise");
      // NONE is listed explicitly so that "no exercise" renders as empty text, the same as null.
      case NONE:
        return "";
    }
    return "";
  }

  /** Returns the localized selection mode label (fixed, sequence, random). */
  public static String describeDisplayMode(SelectionMode displayMode) {
    // A null mode returns empty text; the three modes map to "id_" keys.
    if (displayMode == null) return "";
    switch (displayMode) {
      case FIXED:
        return Messages.getMessage("OrderEntry", "id_fixed");
      case SEQUENCE:
        return Messages.getMessage("OrderEntry", "id_sequence");
      case RANDOM:
        return Messages.getMessage("OrderEntry", "id_random");
    }
    return "";
  }

  /** Returns the adapter-specific localized account value label. */
  public static String describeAccountValueForAdapter(
      AccountField accountField, FeedSource adapterType) {
    // A null field returns empty text before any adapter is examined; a null adapter matches no
    // branch below and ends at the generic label.
    if (accountField == null) return "";
    // The PTS and QOR adapters share one set of overrides. Example: UNFILLED_INITIAL_MARGIN for
    // PTS yields the "Current Initial Margin incl. Orders" key, while the generic method yields
    // "Unfilled Initial Margin".
    if (adapterType == FeedSource.PTS || adapterType == FeedSource.QOR) {
      switch (accountField) {
        case UNFILLED_INITIAL_MARGIN:
          return Messages.getMessage("OrderEntry", "Current Initial Margin incl. Orders");
        case UNFILLED_MAINTENANCE_MARGIN:
          return Messages.getMessage("OrderEntry", "Current Maintenance Margin incl. Orders");
        case CURRENT_INITIAL_MARGIN:
          return Messages.getMessage("OrderEntry", "Initial Margin");
        case CURRENT_INITIAL_MARGIN_INCL_ORDERS:
          return Messages.getMessage("OrderEntry", "Initial Margin incl. Orders");
        case CURRENT_MAINTENANCE_MARGIN:
          return Messages.getMessage("OrderEntry", "Maintenance Margin");
        case CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS:
          return Messages.getMessage("OrderEntry", "Maintenance Margin incl. Orders");
        case MTM_TOTAL_OPEN_TRADE_EQUITY:
          return Messages.getMessage("OrderEntry", "Open Trade Equity");
        case MTM_TOTAL_ACCOUNT_EQUITY:
          return Messages.getMessage("OrderEntry", "Total Account Equity");
        case MTM_ENDING_BALANCE:
          return Messages.getMessage("OrderEntry", "Current Account Balance");
        case PURCHASING_POWER:
          // Inside the shared branch only QOR gets the estimated purchasing power label; PTS falls
          // back to the generic "Purchasing Power".
          if (adapterType == FeedSource.QOR)
            return Messages.getMessage("OrderEntry", "id_estimated_purchasing_power");
          else return describeAccountValue(AccountField.PURCHASING_POWER);
        // Fields without a shared override go to the generic label, so this branch never falls
        // through to the statement after the if-chain.
        default:
          return describeAccountValue(accountField);
      }
    } else if (adapterType == FeedSource.CQG) {
      switch (accountField) {
        case CURRENT_INITIAL_MARGIN:
          return Messages.getMessage("OrderEntry", "Start-of-Day Initial Margin");
        case CURRENT_MAINTENANCE_MARGIN:
          return Messages.getMessage("OrderEntry", "Start-of-Day Maintenance Margin");
      }
    }
    // Reached by any adapter other than the three checked, by a null adapter, and by fields the
    // branch above does not list.
    return describeAccountValue(accountField);
  }

  /** Returns the localized account value label for the given account field. */
  public static String describeAccountValue(AccountField accountField) {
    // A null field returns empty text; the switch gives the short names, while
    // describeAccountValueLabel gives the longer explanatory wording.
    if (accountField == null) return "";
    switch (accountField) {
      case UNFILLED_INITIAL_MARGIN:
        return Messages.getMessage("OrderEntry", "Unfilled Initial Margin");
      case UNFILLED_MAINTENANCE_MARGIN:
        return Messages.getMessage("OrderEntry", "Unfilled Maintenance Margin");
      case CURRENT_INITIAL_MARGIN:
        return Messages.getMessage("OrderEntry", "Current Initial Margin");
      case CURRENT_INITIAL_MARGIN_INCL_ORDERS:
        return Messages.getMessage("OrderEntry", "Current Initial Margin incl. Orders");
      case CURRENT_MAINTENANCE_MARGIN:
        return Messages.getMessage("OrderEntry", "Current Maintenance Margin");
      case CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS:
        return Messages.getMessage("OrderEntry", "Current Maintenance Margin incl. Orders");
      case MTM_TOTAL_OPEN_TRADE_EQUITY:
        return Messages.getMessage("OrderEntry", "MTM Total Open Trade Equity");
      case MTM_TOTAL_ACCOUNT_EQUITY:
        return Messages.getMessage("OrderEntry", "MTM Total Account Equity");
      case MTM_ENDING_BALANCE:
        return Messages.getMessage("OrderEntry", "MTM Ending Account Balance");
      case PURCHASING_POWER:
        return Messages.getMessage("OrderEntry", "Purchasing Power");
      case LONG_OPTION_VALUE:
        return Messages.getMessage("OrderEntry", "Long Option Value");
      case SHORT_OPTION_VALUE:
        return Messages.getMessage("OrderEntry", "Short Option Value");
      case NET_OPTION_VALUE:
        return Messages.getMessage("OrderEntry", "Net Option Value");
      case SOD_ENDING_BALANCE:
        return Messages.getMessage("OrderEntry", "Start-of-Day Account Balance");
      case SOD_TOTAL_OPEN_TRADE_EQUITY:
        return Messages.getMessage("OrderEntry", "Start-of-Day Total Open Trade Equity");
      case SOD_TOTAL_ACCOUNT_EQUITY:
        return Messages.getMessage("OrderEntry", "Start-of-Day Total Account Equity");
      case SECURITIES_ON_DEPOSIT:
        return Messages.getMessage("OrderEntry", "Securities On Deposit");
      case NET_LIQUIDATION_VALUE:
        return Messages.getMessage("OrderEntry", "Net Liquidation Value");
      case EXCESS_FUNDS:
        return Messages.getMessage("OrderEntry", "Excess Funds");
      case NON_APPLIED_COMMISIONS:
        return Messages.getMessage("OrderEntry", "Non-Applied Commissions");
      case TOTAL_MARGIN_REQS:
        return Messages.getMessage("OrderEntry", "Total Account Margin Requirements");
      case OAK_OPEN_TRADE_EQUITY_REALTIME:
        return Messages.getMessage("OrderEntry", "Open Trade Equity (current)");
      case OAK_OPEN_TRADE_EQUITY_SETTLE:
        return Messages.getMessage("OrderEntry", "Open Trade Equity (at settle)");
      case OAK_LONG_OPTION_VALUE_REALTIME:
        return Messages.getMessage("OrderEntry", "Long Option Value (current)");
      case OAK_LONG_OPTION_VALUE_SETTLE:
        return Messages.getMessage("OrderEntry", "Long Option Value (at settle)");
      case OAK_SHORT_OPTION_VALUE_REALTIME:
        return Messages.getMessage("OrderEntry", "Short Option Value (current)");
      case OAK_SHORT_OPTION_VALUE_SETTLE:
        return Messages.getMessage("OrderEntry", "Short Option Value (at settle)");
      case OAK_BALANCE_REALTIME:
        return Messages.getMessage("OrderEntry", "Balance (current)");
      case OAK_BALANCE_SETTLE:
        return Messages.getMessage("OrderEntry", "Balance (at settle)");
      case OAK_LIQUIDATION_VALUE_REALTIME:
        return Messages.getMessage("OrderEntry", "Liquidation Value (current)");
      case OAK_LIQUIDATION_VALUE_SETTLE:
        return Messages.getMessage("OrderEntry", "Liquidation Value (at settle)");
      case OAK_MARGIN_EXCESS_REALTIME:
        return Messages.getMessage("OrderEntry", "Margin Excess (current)");
      case OAK_MARGIN_EXCESS_SETTLE:
        return Messages.getMessage("OrderEntry", "Margin Excess (at settle)");
      case OAK_WORKING_ORDER_MARGIN:
        return Messages.getMessage("OrderEntry", "Working Order Margin");
      case INTRADAY_COMMISSIONS_APPLIED:
        return Messages.getMessage("OrderEntry", "Intraday Commissions Applied");
      case INTRADAY_FEES_APPLIED:
        return Messages.getMessage("OrderEntry", "Intraday Fees Applied");
      case NET_CASH_OPERATIONS:
        return Messages.getMessage("OrderEntry", "Intraday Cash In/Out");
      case GROSS_FUTURES_PROFIT_LOSS:
        return Messages.getMessage("OrderEntry", "Gross Futures Profit/Loss");
      case LONG_OPTION_PREMIUM:
        return Messages.getMessage("OrderEntry", "Long Option Premium");
      case SHORT_OPTION_PREMIUM:
        return Messages.getMessage("OrderEntry", "Short Option Premium");
      case NET_OPTION_PREMIUM:
        return Messages.getMessage("OrderEntry", "Net Option Premium");
      case SOD_NET_LIQUIDATION:
        return Messages.getMessage("OrderEntry", "Start of Day Net Liquidation");
      case MARGIN_CREDIT:
        return Messages.getMessage("OrderEntry", "Margin Credit");
      case EQUITIES_PURCHASE:
        return Messages.getMessage("OrderEntry", "Equities Purchase");
      case EQUITIES_SALE:
        return Messages.getMessage("OrderEntry", "Equities Sale");
      case EQUITIES_PURCHASE_SALE:
        return Messages.getMessage("OrderEntry", "Equities Purchase/Sale");
      case EQUITIES_MARKET_VALUE:
        return Messages.getMessage("OrderEntry", "Equities Market Value");
      case POTENTIAL_OPTION_PREMIUM_PURCHASE:
        return Messages.getMessage("OrderEntry", "Potential Option Premium Purchase");
      case POTENTIAL_EQUITY_PURCHASE:
        return Messages.getMessage("OrderEntry", "Potential Equity Purchase");
      case EQUITIES_PURCHASING_POWER:
        return Messages.getMessage("OrderEntry", "Equities Purchasing Power");
      case PENDING_CASH:
        return Messages.getMessage("OrderEntry", "Pending Cash");
      case HAIRCUT_VALUE:
        return Messages.getMessage("OrderEntry", "Haircut Value");
    }
    return "";
  }

  /** Returns the localized order location label (in workstation, at exchange, etc.). */
  public static String describeOrderLocation(OrderLocation orderLocation) {
    // A null location returns empty text; the keys are lower-case phrases meant to sit inside a
    // sentence.
    if (orderLocation == null) return "";
    switch (orderLocation) {
      case IN_WORKSTATION:
        return Messages.getMessage("OrderEntry", "in workstation");
      case AT_EXCHANGE:
        return Messages.getMessage("OrderEntry", "at exchange");
      case PURGED:
        return Messages.getMessage("OrderEntry", "purged");
      case RECALL_SUBMITTED:
        return Messages.getMessage("OrderEntry", "recall submitted");
      case RECALL_PENDING_WITH_EXCHANGE:
        return Messages.getMessage("OrderEntry", "recall pending with exchange");
      case SEND_TO_EXCHANGE_SUBMITTED:
        return Messages.getMessage("OrderEntry", "send to exchange submitted");
    }
    return "";
  }

  /**
   * Returns the localized linked-order type label
   * (OCO, OPO, OUO absolute/proportional).
   */
  public static String describeLinkedOrderType(ContingencyType desti) {
    // A null contingency type returns empty text; the tree methods print this label as the header
    // line of each group.
    if (desti == null) return "";
    switch (desti) {
      case OCO:
        return Messages.getMessage("OrderEntry", "id_oco");
      case OPO:
        return Messages.getMessage("OrderEntry", "id_opo");
      case OUO_ABSOLUTE:
        return Messages.getMessage("OrderEntry", "id_ouo_absolute");
      case OUO_PROPORTIONAL:
        return Messages.getMessage("OrderEntry", "id_ouo_proportional");
    }
    return "";
  }

  /** Returns the localized message event type label (regular, warning, error, fill, etc.). */
  public static String describeMessageType(EventType type) {
    // A null event type returns empty text before the switch is entered.
    if (type == null) return "";
    switch (type) {
      case INFO:
        return Messages.getMessage("OrderEntry", "Regular Message");
      case WARNING:
        return Messages.getMessage("OrderEntry", "Warning Message");
      case ERROR:
        return Messages.getMessage("OrderEntry", "Error Message");
      case NEW_FILL:
        return Messages.getMessage("OrderEntry", "New Fill");
      case NEW_FILL_WITH_ERROR:
        return Messages.getMessage("OrderEntry", "New Fill with Error");
      case PARTIAL_FILL:
        return Messages.getMessage("OrderEntry", "Partial Fill");
      case PARTIAL_FILL_WITH_ERROR:
        return Messages.getMessage("OrderEntry", "Partial Fill with Error");
      case BUSTED_FILL:
        return Messages.getMessage("OrderEntry", "Busted Fill");
      case FILL_CHANGED:
        return Messages.getMessage("OrderEntry", "Fill Changed");
      case ORDER_STATUS:
        return Messages.getMessage("OrderEntry", "Order Status");
      case ORDER_PLACED:
      // PENDING_CARE_ORDER falls through to ORDER_PLACED, so both events show the same "Order
      // Placed" label.
      case PENDING_CARE_ORDER:
        return Messages.getMessage("OrderEntry", "Order Placed");
      case ORDER_REPLACED:
        return Messages.getMessage("OrderEntry", "Order Replaced");
      case ORDER_REJECTED:
        return Messages.getMessage("OrderEntry", "Order Rejected");
      case ORDER_OPPOSITE_DECLINED:
        return Messages.getMessage("OrderEntry", "Opposite Declined Order");
      case UNSOLICITED_CANCEL:
        return Messages.getMessage("OrderEntry", "Unsolicited Cancel");
      case CANCEL_ORDER_REJECT:
        return Messages.getMessage("OrderEntry", "Cancel Order Reject");
      case ORDER_SUSPENDED:
        return Messages.getMessage("OrderEntry", "Order Suspended");
      case ACCOUNT:
        // Account and system events take their labels from the "RANAdapter" bundle, not from
        // "OrderEntry".
        return Messages.getMessage("RANAdapter", "Account Message");
      case SYSTEM:
        return Messages.getMessage("RANAdapter", "System Message");
      // Connection events reuse the "General" bundle keys that describeConnectionState uses.
      case CONNECTED:
        return Messages.getMessage("General", "Connected");
      case DISCONNECTED:
        return Messages.getMessage("General", "Disconnected");
      case TIMEOUT:
        return Messages.getMessage("OrderEntry", "Timeout Message");
    }
    return "";
  }

  /**
   * Returns the message type label, suffixed with "-Care" when requested and not empty.
   *
   * @param type the message event type to describe
   * @param isCareOrder whether the message belongs to a care order
   */
  public static String describeMessageTypeWithCare(EventType type, boolean isCareOrder) {
    // The suffix rule matches the other care variants: "-Care" is added only to a non-empty label.
    String desc = describeMessageType(type);
    if (isCareOrder && desc != null && desc.length() > 0) desc = desc + "-Care";
    return desc;
  }

  /**
   * Describes the instrument name of a contract.
   *
   * - Formula instruments and equities: the contract name.
   * - Other contracts: the normalized contract name, followed by the option root in braces
   *   for contracts that carry one.
   */
  private static String describeInstrument(Contract contract) {
    // A null contract returns empty text before the factory is consulted.
    if (contract == null) return "";
    ContractFactory factory = ContractFactory.getInstance();
    // Formula instruments and equities skip conversion and normalization and print their raw name.
    if (contract instanceof FormulaInstrument || factory.isEquity(contract))
      return contract.getName();
    // The GUI form of the contract is adopted only when it is a DelegatingEntry; otherwise the
    // original contract is kept for the rest of the method.
    Contract target = ContractConverter.toGui(contract);
    if (target instanceof DelegatingEntry) contract = target;
    // The displayed name comes from the SecurityCache-normalized contract, while the option-root
    // check below still tests the contract kept above.
    Contract normalized = SecurityCache.getInstance().normalize(contract);
    // The pooled builder has to go back to StringBuilderPool after toString, which happens just
    // before the return.
    StringBuilder description = StringBuilderPool.borrow();
    description.append(normalized.getName());
    // Only ContractDetails contracts can carry a settlement root; when one is present it is
    // wrapped in braces after the name, so name N with root R gives "N{R}".
    if (contract instanceof ContractDetails) {
      OptionRoot optionRoot = ((ContractDetails) contract).getSettlement();
      if (optionRoot != null) description.append("{").append(optionRoot.toString()).append("}");
    }
    String result = description.toString();
    StringBuilderPool.recycle(description);
    return result;
  }

  /** Describes a ticket without time in force and attribute details. */
  public static String describeTicket(MultiLegOrder ticket) {
    // Passing false leaves out the iceberg or QTS counts, the time in force and the attribute
    // list.
    return describeTicketWithOptions(ticket, false);
  }

  /**
   * Describes a ticket, one line per leg.
   *
   * - Includes: side, quantity, instrument, strike and option right, price (leg ratios for
   *   multi-leg ENLT tickets), open/close flag, order type and stop price.
   * - When showAddressLines is set, also includes iceberg/QTS quantities, time in force
   *   (with GTD date) and order attributes.
   *
   * @param ticket the ticket to describe
   * @param showAddressLines whether to include the extra details listed above
   * @return the formatted multi-line ticket description
   */
  public static String describeTicketWithOptions(MultiLegOrder ticket, boolean showAddressLines) {
    // The null check comes before the builder is borrowed, so a null ticket takes nothing from the
    // pool.
    if (ticket == null) return "";
    StringBuilder builder = StringBuilderPool.borrow();

    // Any Throwable while formatting is reported, and the text built so far is still returned. The
    // builder is recycled after the catch, so it goes back to the pool on both paths.
    try {
      int legCount = ticket.getLegCount();

      for (int legIndex = 0; legIndex < legCount; ++legIndex) {
        // The newline goes before every leg but the first, so the text has one line per leg and no
        // trailing newline.
        if (legIndex > 0) builder.append('\n');

        // The leg's Side is read through getLegInstrument and rendered with the short localized
        // Buy/Sell label.
        builder.append(describeSide(ticket.getLegInstrument(legIndex)));
        builder.append(" ");
        // The quantity is formatted by the leg's own contract, so each leg can show its quantity
        // differently.
        builder.append(
            OrderEntryUtilities.formatQty(
                ticket.getLegSecurity(legIndex), ticket.getLegQuantity(legIndex)));

        // The account list holds the ticket's OrderFeature attributes; the size check means the
        // bracket appears only when at least one attribute is set.
        if (showAddressLines
            && ticket.getAccountList() != null
            && ticket.getAccountList().size() > 0) {
          // ICEBERG wins over QTS when both are set. Its first allocation is cast to Integer, so a
          // different element type throws ClassCastException, which the catch below reports.
          // Because this block is inside the leg loop, the same bracket repeats on every leg; an
          // iceberg ticket of 10 with first allocation 2 reads "10(2)".
          if (ticket.hasAccount(OrderFeature.ICEBERG)) {
            int allocation = (Integer) ticket.getAllocations().first();
            builder.append("(");
            builder.append(allocation);
            builder.append(")");
          } else if (ticket.hasAccount(OrderFeature.QTS)) {
            // For QTS tickets the bracket shows the fill count instead of an allocation.
            int fillCount = ticket.getFillCount();
            builder.append("(");
            builder.append(fillCount);
            builder.append(")");
          }
        }

        builder.append(" ");
        // Uses the short instrument form: normalized name plus any option root in braces.
        builder.append(describeInstrument(ticket.getLegSecurity(legIndex)));

        // The strike is NaN when the leg contract has no strike, and that NaN is what switches the
        // strike text off.
        double strikePrice = OrderEntryUtilities.getOptionStrike(ticket.getLegSecurity(legIndex));
        boolean hasStrike = !Double.isNaN(strikePrice);
        // Two precision codes are read up front: the ticket-level one formats the price and stop
        // price, and the leg-level one formats ENLT leg ratios.
        char ticketPricePrecision = OrderEntryUtil.getTicketPfi(ticket);
        char legPricePrecision = OrderEntryUtil.getLegPfiFromTicket(legIndex, ticket);

        if (hasStrike) {
          // The strike keeps 0x20 as its price code unless the leg has a contract with an
          // instrument. Strikes are formatted through PriceCodec with the instrument's own code,
          // not through PriceConverter with the ticket precision.
          char pricePrecision = 0x20;
          Contract legContract = ticket.getLegSecurity(legIndex);

          if (legContract != null && legContract.getInstrument() != null) {
            pricePrecision = legContract.getInstrument().getPriceCode();
          }

          String strikeText = PriceCodec.formatValue(pricePrecision, strikePrice);
          builder.append(" ");
          builder.append(strikeText);

          OptionRight optionRight =
              OrderEntryUtilities.getOptionType(ticket.getLegSecurity(legIndex));
          // The option right label is appended straight after the strike text with no separator
          // between them.
          builder.append(describeOptionRightLabel(optionRight));
        }

        // ENLT decides whether price text is shown per leg as ratios or once as the ticket price.
        boolean hasEnltAttribute = ticket.hasAccount(OrderFeature.ENLT);

        // A multi-leg ENLT ticket shows each leg's ratio; every other ticket shows the ticket
        // price only on its current leg. Example: two ENLT legs with ratios 1 and NaN on a
        // limit-type ticket give " @ 1" on the first line and " @N/A" on the second.
        if (ticket.getLegCount() > 1 && hasEnltAttribute) {
          double ratio = ticket.getLegRatio(legIndex);

          if (!Double.isNaN(ratio)) {
            String ratioText = PriceConverter.formatValue(ratio, legPricePrecision);
            builder.append(" @ ");
            builder.append(ratioText);
          } else if (OrderEntryUtilities.isLimitType(ticket.getRouting())) {
            builder.append(" @N/A");
          }
        } else if (legIndex == ticket.getCurrentLeg()) {
          // The ticket price is written only once, on the current leg, because it belongs to the
          // whole ticket.
          double ticketPrice = ticket.getPrice();

          if (!Double.isNaN(ticketPrice)) {
            String priceText;
            char effectivePricePrecision = ticketPricePrecision;

            // In decimal price mode the leg contract's format code replaces the ticket precision,
            // for this price only.
            if (PriceConverter.isDecimal()) {
              effectivePricePrecision =
                  PriceConverter.getPriceFormatChar(ticket.getLegSecurity(legIndex));
            }

            // A zero-price limit shows the EVEN label instead of a formatted zero; the leading
            // space makes it read " @ <EVEN label>".
            if (OrderEntryUtilities.isZeroPriceLimit(ticket)) {
              priceText = " " + describeOrderType(OrderType.EVEN);
            } else {
              priceText = PriceConverter.formatValue(ticketPrice, effectivePricePrecision);
            }

            // CAB tickets show " @ " followed by the cabinet label where the price would go. All
            // other types show " @" followed directly by the price text, which is the EVEN label
            // for zero-price limits.
            String routeDisplay;
            if (ticket.getRouting() == OrderType.CAB) {
              routeDisplay = " " + describeOrderType(OrderType.CAB);
            } else {
              routeDisplay = priceText;
            }

            builder.append(" @");
            builder.append(routeDisplay);
          }
        }

        // The leg's open/close flag comes from getLegPrice and is shown only when one is set.
        if (ticket.getLegPrice(legIndex) != null) {
          builder.append(" ");
          builder.append(describeOpenClose(ticket.getLegPrice(legIndex)));
        }

        // The order type, stop price and price description describe the whole ticket, so they are
        // written on the current leg only.
        if (legIndex == ticket.getCurrentLeg()) {
          OrderType routingType = ticket.getRouting();

          // When there is no ticket price and the ticket is not ENLT, a limit type shows " @N/A "
          // and any other type shows " @" immediately followed by its type label. Example: MKT
          // with a NaN price gives " @" plus the MKT label, while LIMIT gives " @N/A " and no
          // label.
          if (Double.isNaN(ticket.getPrice()) && !hasEnltAttribute) {
            if (OrderEntryUtilities.isLimitType(routingType)) {
              builder.append(" @N/A ");
            } else {
              builder.append(" @");
            }
          } else {
            builder.append(" ");
          }

          // LIMIT prints no type label because a limit price alone already implies it; every other
          // type shows its short label.
          builder.append(routingType == OrderType.LIMIT ? "" : describeOrderType(routingType));

          // Only stop-with-limit types carry a second price: the formatted stop price, or " N/A"
          // when it is NaN.
          if (OrderEntryUtilities.isStopWithLimitType(routingType)) {
            double stopPrice = ticket.getStopPrice();

            if (!Double.isNaN(stopPrice)) {
              // The stop price uses the same precision rule as the ticket price: the ticket code,
              // replaced by the leg contract's code in decimal mode.
              char effectiveStopPrecision = ticketPricePrecision;

              if (PriceConverter.isDecimal()) {
                effectiveStopPrecision =
                    PriceConverter.getPriceFormatChar(ticket.getLegSecurity(legIndex));
              }

              String stopPriceText = PriceConverter.formatValue(stopPrice, effectiveStopPrecision);
              builder.append(" ");
              builder.append(stopPriceText);
            } else {
              builder.append(" N/A");
            }
          }

          // Any extra price description from OrderEntryUtilities is added only when it is
          // non-empty, so no stray space is left.
          String priceDescription = OrderEntryUtilities.describePrice(ticket);
          if (priceDescription != null && priceDescription.length() > 0) {
            builder.append(" ");
            builder.append(priceDescription);
          }
        }

        // With the extra details requested, each leg repeats the time in force, and a space always
        // follows it, even when no GTD date comes next.
        if (showAddressLines) {
          builder.append(" ");
          builder.append(describeTimeInForce(ticket.getTimeInForce()));
          builder.append(" ");

          // A GTD ticket shows its expiry with the date-only MM/dd/yyyy format in parentheses, not
          // the bracketed GMT timestamp.
          if (ticket.getTimeInForce() == TimeInForce.GTD) {
            builder.append("(");
            builder.append(dateFormat.formatMillis(ticket.getExpireTime()));
            builder.append(")");
          }

          // The raw attribute list is cast to Iterable<OrderFeature>, and each attribute's
          // localized label is appended after a space.
          for (OrderFeature accountEntry : (Iterable<OrderFeature>) ticket.getAccountList()) {
            builder.append(" ");
            builder.append(describeOrderAttribute(accountEntry));
          }
        }
      }
    } catch (Throwable t) {
      // The error is reported against this class and the partial text is kept instead of being
      // thrown away.
      ErrorReporter.report(t, OrderTextFormatter.class);
    }

    String result = builder.toString();
    StringBuilderPool.recycle(builder);
    return result;
  }

  /** Describes an order group tree (OCO/OUO structures) with compact ticket lines. */
  public static String describeTicketTree(OrderGroup orderGroup) {
    if (orderGroup == null) return "";
    StringBuilder builder = StringBuilderPool.borrow();
    // Starts the recursion at depth zero with the flag set to false.
    appendTicketTree(orderGroup, builder, 0, false);
    String result = builder.toString();
    StringBuilderPool.recycle(builder);
    return result;
  }

  /**
   * Returns the localized long order type label (e.g., "Limit", "Market If Touched").
   *
   * @param type the order type to describe
   * @return the localized label, or an empty string for null
   */
  public static String describeOrderTypeLabel(OrderType type) {
    // A null type returns empty text; these are the long labels, while describeOrderType gives the
    // short ones.
    if (type == null) return "";

    switch (type) {
      case LIMIT:
        return Messages.getMessage("OrderEntry", "Limit");
      case MKT:
        return Messages.getMessage("OrderEntry", "Market");
      case STOP:
        return Messages.getMessage("OrderEntry", "Stop");
      case STL:
        return Messages.getMessage("OrderEntry", "Stop Limit");
      case STWL:
        return Messages.getMessage("OrderEntry", "Stop With Limit");
      case OB:
        return Messages.getMessage("OrderEntry", "Or Better");
      case MIT:
        return Messages.getMessage("OrderEntry", "Market If Touched");
      case MOO:
        return Messages.getMessage("OrderEntry", "Market On Open");
      case MOC:
        return Messages.getMessage("OrderEntry", "Market On Close");
      case SOO:
        return Messages.getMessage("OrderEntry", "Stop On Open");
      case SOC:
        return Messages.getMessage("OrderEntry", "Stop On Close");
      case SCO:
        return Messages.getMessage("OrderEntry", "Stop Close Only");
      case SLCO:
        return Messages.getMessage("OrderEntry", "Stop Limit Close Only");
      case SCOL:
        return Messages.getMessage("OrderEntry", "Stop With Limit Close Only");
      case OBOO:
        return Messages.getMessage("OrderEntry", "Or Better Open Only");
      case OBOC:
        return Messages.getMessage("OrderEntry", "Or Better Close Only");
      case CAB:
        return Messages.getMessage("OrderEntry", "Cabinet");
      case EVEN:
        return Messages.getMessage("OrderEntry", "Even");
      case TAS:
        return Messages.getMessage("OrderEntry", "Trade At Settlement");
      case FUNARI:
        return Messages.getMessage("OrderEntry", "Funari");
      case MKTLMT:
        return Messages.getMessage("OrderEntry", "Market Limit");
      case LOD:
        return Messages.getMessage("OrderEntry", "Low Of Day");
      case HOD:
        return Messages.getMessage("OrderEntry", "High Of Day");
    }

    return "";
  }

  /**
   * Returns the localized long open/close label.
   *
   * @param flag the open/close flag to describe
   * @return the localized label, or an empty string for null flags
   */
  public static String describeOpenCloseLabel(OpenClose flag) {
    // A null flag returns empty text; the plain "Open"/"Close" keys give the long wording.
    if (flag == null) return "";

    switch (flag) {
      case OPEN:
        return Messages.getMessage("OrderEntry", "Open");
      case CLOSE:
        return Messages.getMessage("OrderEntry", "Close");
    }

    return "";
  }

  /**
   * Describes an array of open/close flags as a colon-separated string of long labels,
   * skipping null elements.
   *
   * @param flags the array of open/close flags to describe
   * @return the colon-separated description, or null if the array is null/empty or on error
   */
  public static String describeOpenCloseArray(OpenClose[] flags) {
    // The whole body runs inside a try, so any Throwable while formatting produces null instead of
    // propagating.
    try {
      // A null or empty array returns null, not an empty string, so callers must check for null.
      if (flags == null || flags.length <= 0) return null;
      StringBuilder result = StringBuilderPool.borrow();

      // Null elements contribute no label. Example: [OPEN, CLOSE] yields "Open:Close" with the
      // localized long labels.
      for (int i = 0; i < flags.length; ++i) {
        if (flags[i] != null) {
          if (i > 0) result.append(":");
          result.append(describeOpenCloseLabel(flags[i]));
        }
      }

      String retVal = result.toString();
      StringBuilderPool.recycle(result);
      return retVal;
    } catch (Throwable e) {
      return null;
    }
  }

  /**
   * Returns the full adapter display name (e.g., "Trading Technologies").
   *
   * @param feedAdapterType the feed adapter type to describe
   * @return the adapter display name, or an empty string for null
   */
  public static String describeAdapterName(FeedSource feedAdapterType) {
    // A null adapter returns empty text; the display names are fixed literals, not bundle lookups,
    // so they are the same in every locale.
    if (feedAdapterType == null) return "";

    switch (feedAdapterType) {
      case TT:
        return "Trading Technologies";
      case CQG:
        return "CQG Gateway";
      case OAK:
        return "Oak";
      case RTH:
        return "Galrivel";
      case PTS:
        return "Paper Trading Server";
      case QST_FIX:
        return "Generic QST FIX Adapter";
      case QOR:
        return "Quick Order Routing";
    }

    return "";
  }

  /**
   * Returns the localized long option right label.
   *
   * @param optionRight the option right to describe
   * @return the localized label, or an empty string for null option rights
   */
  public static String describeOptionRightLabel(OptionRight optionRight) {
    // A null right returns empty text; the plain "Put"/"Call" keys give the long wording, which
    // the ticket methods append right after a strike.
    if (optionRight == null) return "";

    switch (optionRight) {
      case PUT:
        return Messages.getMessage("OrderEntry", "Put");
      case CALL:
        return Messages.getMessage("OrderEntry", "Call");
    }

    return "";
  }

  /**
   * Returns the adapter-specific localized account value description, with overrides
   * for PTS and QOR and the generic description otherwise.
   *
   * @param accountField the account field to describe
   * @param adapter the feed adapter type that may have specific overrides
   * @return the localized description, or an empty string for null fields
   */
  public static String describeAccountValueLabelForAdapter(
      AccountField accountField, FeedSource adapter) {
    // A null field returns empty text before any adapter is examined; a null adapter matches no
    // branch and reaches the generic description.
    if (accountField == null) return "";

    // For PTS the two unfilled margins take the "working orders & positions" text, the same text
    // the generic method gives the two *_INCL_ORDERS fields. Every other PTS field falls to the
    // generic description.
    if (adapter == FeedSource.PTS) {
      switch (accountField) {
        case UNFILLED_INITIAL_MARGIN:
          return Messages.getMessage(
              "OrderEntry", "Initial Margin Requirement for your working orders & positions");
        case UNFILLED_MAINTENANCE_MARGIN:
          return Messages.getMessage(
              "OrderEntry", "Maintenance Margin Requirement for your working orders & positions");
        default:
          return describeAccountValueLabel(accountField);
      }
    } else if (adapter == FeedSource.QOR) {
      switch (accountField) {
        case PURCHASING_POWER:
          return Messages.getMessage("OrderEntry", "id_estimated_purchasing_power");
        default:
          return describeAccountValueLabel(accountField);
      }
    } else {
      // Unlike describeAccountValueForAdapter, no other adapter gets overrides here, and PTS and
      // QOR do not share a branch.
      return describeAccountValueLabel(accountField);
    }
  }

  /**
   * Returns the localized account value description.
   *
   * @param accountField the account field to describe
   * @return the localized description, or an empty string for null fields
   */
  public static String describeAccountValueLabel(AccountField accountField) {
    // A null field returns empty text. The first group of fields gets explanatory sentences; from
    // NON_APPLIED_COMMISIONS onward the keys are the same short names describeAccountValue uses.
    if (accountField == null) return "";

    switch (accountField) {
      case UNFILLED_INITIAL_MARGIN:
        return Messages.getMessage(
            "OrderEntry", "Initial Margin Requirement if your working orders are filled");
      case UNFILLED_MAINTENANCE_MARGIN:
        return Messages.getMessage(
            "OrderEntry", "Maintenance Margin Requirement if your working orders are filled");
      case CURRENT_INITIAL_MARGIN:
        return Messages.getMessage(
            "OrderEntry", "Initial Margin Requirement for your existing positions");
      case CURRENT_INITIAL_MARGIN_INCL_ORDERS:
        return Messages.getMessage(
            "OrderEntry", "Initial Margin Requirement for your working orders & positions");
      case CURRENT_MAINTENANCE_MARGIN:
        return Messages.getMessage(
            "OrderEntry", "Maintenance Margin Requirement for your existing positions");
      case CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS:
        return Messages.getMessage(
            "OrderEntry", "Maintenance Margin Requirement for your working orders & positions");
      case MTM_TOTAL_OPEN_TRADE_EQUITY:
        return Messages.getMessage(
            "OrderEntry",
            "The marked to market sum of the unrealized profit/loss of all futures positions");
      case MTM_TOTAL_ACCOUNT_EQUITY:
        return Messages.getMessage(
            "OrderEntry",
            "The marked to market sum of (Account Balance + Total Open Trade Equity)");
      case MTM_ENDING_BALANCE:
        return Messages.getMessage("OrderEntry", "Marked to Market Ending Cash Balance");
      case PURCHASING_POWER:
        return Messages.getMessage("OrderEntry", "Purchasing Power");
      case LONG_OPTION_VALUE:
        return Messages.getMessage(
            "OrderEntry", "The sum of the values of all long option positions");
      case SHORT_OPTION_VALUE:
        return Messages.getMessage(
            "OrderEntry", "The sum of the values of all short option positions");
      case NET_OPTION_VALUE:
        return Messages.getMessage(
            "OrderEntry", "The difference between Long Option Value and Short Option Value");
      case SOD_ENDING_BALANCE:
        return Messages.getMessage("OrderEntry", "Cash balance at the end of the previous day");
      case SOD_TOTAL_OPEN_TRADE_EQUITY:
        return Messages.getMessage(
            "OrderEntry", "Gain/Loss on open positions at the end of the previous day");
      case SOD_TOTAL_ACCOUNT_EQUITY:
        return Messages.getMessage(
            "OrderEntry", "Start-of-day (Account Balance + Total Open Trade Equity)");
      case SECURITIES_ON_DEPOSIT:
        return Messages.getMessage("OrderEntry", "Treasury bills and bonds on deposit in the account");
      case NET_LIQUIDATION_VALUE:
        return Messages.getMessage(
            "OrderEntry",
            "The sum of MTM Total Account Equity, Net Option Value and Securities On Deposit");
      case EXCESS_FUNDS:
        return Messages.getMessage(
            "OrderEntry",
            "The difference between Net Liquidation Value and (Current Initial Margin + Unfilled Initial Margin)");
      case NON_APPLIED_COMMISIONS:
        return Messages.getMessage("OrderEntry", "Non-Applied Commissions");
      case TOTAL_MARGIN_REQS:
        return Messages.getMessage("OrderEntry", "Total Account Margin Requirements");
      case OAK_OPEN_TRADE_EQUITY_REALTIME:
        return Messages.getMessage("OrderEntry", "Open Trade Equity (current)");
      case OAK_OPEN_TRADE_EQUITY_SETTLE:
        return Messages.getMessage("OrderEntry", "Open Trade Equity (at settle)");
      case OAK_LONG_OPTION_VALUE_REALTIME:
        return Messages.getMessage("OrderEntry", "Long Option Value (current)");
      case OAK_LONG_OPTION_VALUE_SETTLE:
        return Messages.getMessage("OrderEntry", "Long Option Value (at settle)");
      case OAK_SHORT_OPTION_VALUE_REALTIME:
        return Messages.getMessage("OrderEntry", "Short Option Value (current)");
      case OAK_SHORT_OPTION_VALUE_SETTLE:
        return Messages.getMessage("OrderEntry", "Short Option Value (at settle)");
      case OAK_BALANCE_REALTIME:
        return Messages.getMessage("OrderEntry", "Balance (current)");
      case OAK_BALANCE_SETTLE:
        return Messages.getMessage("OrderEntry", "Balance (at settle)");
      case OAK_LIQUIDATION_VALUE_REALTIME:
        return Messages.getMessage("OrderEntry", "Liquidation Value (current)");
      case OAK_LIQUIDATION_VALUE_SETTLE:
        return Messages.getMessage("OrderEntry", "Liquidation Value (at settle)");
      case OAK_MARGIN_EXCESS_REALTIME:
        return Messages.getMessage("OrderEntry", "Margin Excess (current)");
      case OAK_MARGIN_EXCESS_SETTLE:
        return Messages.getMessage("OrderEntry", "Margin Excess (at settle)");
      case OAK_WORKING_ORDER_MARGIN:
        return Messages.getMessage("OrderEntry", "Working Order Margin");
      case INTRADAY_COMMISSIONS_APPLIED:
        return Messages.getMessage("OrderEntry", "Intraday Commissions Applied");
      case INTRADAY_FEES_APPLIED:
        return Messages.getMessage("OrderEntry", "Intraday Fees Applied");
      case NET_CASH_OPERATIONS:
        return Messages.getMessage("OrderEntry", "Intraday Cash In/Out");
      case GROSS_FUTURES_PROFIT_LOSS:
        return Messages.getMessage("OrderEntry", "Gross Futures Profit/Loss");
      case LONG_OPTION_PREMIUM:
        return Messages.getMessage("OrderEntry", "Long Option Premium");
      case SHORT_OPTION_PREMIUM:
        return Messages.getMessage("OrderEntry", "Short Option Premium");
      case NET_OPTION_PREMIUM:
        return Messages.getMessage("OrderEntry", "Net Option Premium");
      case SOD_NET_LIQUIDATION:
        return Messages.getMessage("OrderEntry", "Start of Day Net Liquidation");
      case MARGIN_CREDIT:
        return Messages.getMessage("OrderEntry", "Margin Credit");
      case EQUITIES_PURCHASE:
        return Messages.getMessage("OrderEntry", "Equities Purchase");
      case EQUITIES_SALE:
        return Messages.getMessage("OrderEntry", "Equities Sale");
      case EQUITIES_PURCHASE_SALE:
        return Messages.getMessage("OrderEntry", "Equities Purchase/Sale");
      case EQUITIES_MARKET_VALUE:
        return Messages.getMessage("OrderEntry", "Equities Market Value");
      case POTENTIAL_OPTION_PREMIUM_PURCHASE:
        return Messages.getMessage("OrderEntry", "Potential Option Premium Purchase");
      case POTENTIAL_EQUITY_PURCHASE:
        return Messages.getMessage("OrderEntry", "Potential Equity Purchase");
      case EQUITIES_PURCHASING_POWER:
        return Messages.getMessage("OrderEntry", "Equities Purchasing Power");
      case PENDING_CASH:
        return Messages.getMessage("OrderEntry", "Pending Cash");
      case HAIRCUT_VALUE:
        return Messages.getMessage("OrderEntry", "Haircut Value");
    }

    return "";
  }

  /**
   * Describes an instrument in detail.
   *
   * - Formula instruments, equities and strategies: the contract name.
   * - Other contracts: month name, 'year, option root name, instrument name without the
   *   "(Electronic)" marker, and "OTC" for OTC instruments.
   *
   * @param contract the Contract to describe
   * @return the instrument description
   */
  private static String describeInstrumentDetailed(Contract contract) {
    // A null contract returns empty text before conversion is attempted.
    if (contract == null) return "";
    ContractFactory factory = ContractFactory.getInstance();
    // Unlike describeInstrument, the GUI conversion result is always adopted here, whatever its
    // type.
    contract = ContractConverter.toGui(contract);

    // Strategies also print their raw name here, in addition to formula instruments and equities.
    if (contract instanceof FormulaInstrument
        || factory.isEquity(contract)
        || factory.isStrategy(contract)) {
      return contract.getName();
    }

    StringBuilder builder = StringBuilderPool.borrow();
    // The month part comes from getPricing and is skipped when absent, so a contract without one
    // starts with the year or root.
    FutureMonthCode future = contract.getPricing();

    if (future != null) {
      builder.append(future.getMonthName());
    }

    YearCode year = contract.getSettings();
    if (year != null) {
      // An apostrophe goes before the short year, so month name M with short year YY gives "M'YY".
      builder.append("'");
      builder.append(year.getShortYear());
    }

    if (contract instanceof ContractDetails) {
      OptionRoot option = ((ContractDetails) contract).getSettlement();

      // A settlement root adds its name after a space; only ContractDetails contracts are checked
      // for one.
      if (option != null) {
        builder.append(" ");
        builder.append(option.getName());
      }
    }

    // This space is always appended, so a contract with no month, year or root gets a leading
    // space.
    builder.append(" ");
    String instrumentName = contract.getInstrument().getName();
    // The marker is looked up in the current locale so the localized "(Electronic)" tag is what
    // gets stripped. Example: "ABC (Electronic)" becomes "ABC " and keeps the space before the
    // removed tag.
    String electronic = Messages.getMessage("General", "Electronic");

    if (instrumentName.contains("(" + electronic + ")")) {
      instrumentName = instrumentName.replace("(" + electronic + ")", "");
    }
    builder.append(instrumentName);

    // OTC contracts get a literal, unlocalized "OTC" suffix.
    if (factory.isOtc(contract)) {
      builder.append(" ");
      builder.append("OTC");
    }

    // The text is taken before the builder goes back to the pool, since the pooled builder may be
    // handed out again.
    String result = builder.toString();
    StringBuilderPool.recycle(builder);
    return result;
  }

  /**
   * Describes a ticket in verbose wording, one line per leg: side, quantity, detailed
   * instrument, strike and option right, price or leg ratios, open/close flag, order type
   * ("at the Market" for market orders) and stop price.
   *
   * @param ticket the MultiLegOrder ticket to describe
   * @return the verbose ticket description
   */
  public static String describeTicketVerbose(MultiLegOrder ticket) {
    // A null ticket returns empty text before a builder is borrowed.
    if (ticket == null) return "";
    StringBuilder builder = StringBuilderPool.borrow();

    // As in the brief form, a Throwable is reported and the partial text is returned, and the
    // builder is recycled after the catch.
    try {
      int legCount = ticket.getLegCount();

      for (int index = 0; index < legCount; ++index) {
        if (index > 0) builder.append('\n');

        builder.append(describeSide(ticket.getLegInstrument(index)));
        builder.append(" ");
        builder.append(
            OrderEntryUtilities.formatQty(
                ticket.getLegSecurity(index), ticket.getLegQuantity(index)));
        builder.append(" ");
        // Uses the detailed instrument text (month, year, root, cleaned instrument name) instead
        // of the short normalized name.
        builder.append(describeInstrumentDetailed(ticket.getLegSecurity(index)));

        double strike = OrderEntryUtilities.getOptionStrike(ticket.getLegSecurity(index));
        boolean hasStrike = !Double.isNaN(strike);
        // Both precision codes are resolved once per leg, before any price is formatted.
        char ticketPfi = OrderEntryUtil.getTicketPfi(ticket);
        char legPfi = OrderEntryUtil.getLegPfiFromTicket(index, ticket);

        // In decimal mode both codes are replaced: the ticket code comes from the current leg's
        // contract and the leg code from this leg's contract. The brief form only replaces the
        // code for the current leg's price and stop price.
        if (PriceConverter.isDecimal()) {
          ticketPfi = PriceConverter.getPriceFormatChar(ticket.getCurrentLegSecurity());
          legPfi = PriceConverter.getPriceFormatChar(ticket.getLegSecurity(index));
        }

        if (hasStrike) {
          // Same strike rule as the brief form: the instrument's price code via PriceCodec, with
          // 0x20 kept when there is no contract or instrument.
          char pfi = 0x20;
          Contract contract = ticket.getLegSecurity(index);

          if (contract != null && contract.getInstrument() != null) {
            pfi = contract.getInstrument().getPriceCode();
          }

          String strikeStr = PriceCodec.formatValue(pfi, strike);
          builder.append(" ");
          builder.append(strikeStr);

          OptionRight optionRight =
              OrderEntryUtilities.getOptionType(ticket.getLegSecurity(index));
          builder.append(describeOptionRightLabel(optionRight));
        }

        boolean isEnlt = ticket.hasAccount(OrderFeature.ENLT);

        // The ENLT ratio rules match the brief form: each leg of a multi-leg ENLT ticket shows its
        // ratio or " @N/A" for limit-type routing.
        if (ticket.getLegCount() > 1 && isEnlt) {
          double ratio = ticket.getLegRatio(index);

          if (!Double.isNaN(ratio)) {
            String ratioStr = PriceConverter.formatValue(ratio, legPfi);
            builder.append(" @ ");
            builder.append(ratioStr);
          } else if (OrderEntryUtilities.isLimitType(ticket.getRouting())) {
            builder.append(" @N/A");
          }
        } else if (index == ticket.getCurrentLeg()) {
          double price = ticket.getPrice();

          // A known price is written as " @ " plus the text, so a zero-price limit reads " @
          // <EVEN label>" with two spaces. A missing price shows " @N/A" here only for limit
          // types; the brief form writes its placeholder in the order-type section instead.
          if (!Double.isNaN(price)) {
            String priceStr;

            if (OrderEntryUtilities.isZeroPriceLimit(ticket)) {
              priceStr = " " + describeOrderType(OrderType.EVEN);
            } else {
              priceStr = PriceConverter.formatValue(price, ticketPfi);
            }

            builder.append(" @ ");
            builder.append(priceStr);
          } else if (OrderEntryUtilities.isLimitType(ticket.getRouting())) {
            builder.append(" @N/A");
          }
        }

        if (ticket.getLegPrice(index) != null) {
          builder.append(" ");
          builder.append(describeOpenClose(ticket.getLegPrice(index)));
        }

        if (index == ticket.getCurrentLeg()) {
          OrderType routing = ticket.getRouting();
          // LIMIT again maps to empty text, since the limit price already says it.
          String descr = routing == OrderType.LIMIT ? "" : describeOrderType(routing);

          builder.append(" ");

          // A market order is spelled out as the unlocalized phrase "at the Market" instead of its
          // type label.
          if (routing == OrderType.MKT) {
            builder.append("at the Market");
          } else if (!OrderEntryUtilities.isLimitType(routing)) {
            builder.append("@" + descr);
          } else {
            builder.append(descr);
          }

          // The stop price is formatted with the ticket precision resolved above.
          if (OrderEntryUtilities.isStopWithLimitType(routing)) {
            String stopPx = PriceConverter.formatValue(ticket.getStopPrice(), ticketPfi);
            builder.append(" ");
            builder.append(stopPx);
          }
        }

        // This step is outside the current-leg block, so a non-empty price description is appended
        // on every leg line, unlike in the brief form.
        String priceDescription = OrderEntryUtilities.describePrice(ticket);
        if (priceDescription != null && priceDescription.length() > 0) {
          builder.append(" ");
          builder.append(priceDescription);
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, OrderTextFormatter.class);
    }

    String result = builder.toString();
    StringBuilderPool.recycle(builder);
    return result;
  }

  /** Describes a ticket verbosely or briefly, as the order entry settings choose. */
  public static String describeTicketBySetting(MultiLegOrder ticket) {
    // The verbose text is chosen when the order entry settings ask for full messages; otherwise
    // the brief form without extras is used.
    return OrderEntrySettings.getInstance().isFullMessages()
        ? describeTicketVerbose(ticket)
        : describeTicket(ticket);
  }

  /** Describes an order group tree; same output as describeTicketTree. */
  public static String describeTicketTreeVerbose(OrderGroup orderGroup) {
    if (orderGroup == null) return "";

    StringBuilder builder = StringBuilderPool.borrow();
    // The true flag only travels down the recursion; leaf tickets render through
    // describeTicketCompact either way.
    appendTicketTree(orderGroup, builder, 0, true);
    String result = builder.toString();
    StringBuilderPool.recycle(builder);
    return result;
  }

  /**
   * Returns the localized past-tense side label ("Bought" / "Sold").
   *
   * @param side the order side to describe
   * @return the localized label, or an empty string for null sides
   */
  public static String describeSideLabelPast(Side side) {
    // A null side returns empty text; the labels are the past-tense "Bought"/"Sold" used in fill
    // text.
    if (side == null) return "";

    switch (side) {
      case BUY:
        return Messages.getMessage("OrderEntry", "Bought");
      case SELL:
        return Messages.getMessage("OrderEntry", "Sold");
    }

    return "";
  }

  /**
   * Returns the localized position side label ("Long" / "Short").
   *
   * @param side the order side to describe
   * @return the localized label, or an empty string for null sides
   */
  public static String describeSideLabelLong(Side side) {
    // A null side returns empty text; BUY maps to "Long" and SELL to "Short", used for orders and
    // open positions.
    if (side == null) return "";

    switch (side) {
      case BUY:
        return Messages.getMessage("OrderEntry", "Long");
      case SELL:
        return Messages.getMessage("OrderEntry", "Short");
    }

    return "";
  }

  /**
   * Returns the order type code (e.g., "LMT" for Limit).
   *
   * @param type the order type to describe
   * @return the code, or an empty string for null types
   */
  public static String describeOrderTypeCode(OrderType type) {
    // A null type returns empty text. LIMIT's "LMT" is the only code that differs from its
    // constant name; every other code is the constant name itself.
    if (type == null) return "";

    switch (type) {
      case LIMIT:
        return "LMT";
      case MKT:
        return "MKT";
      case STOP:
        return "STOP";
      case STL:
        return "STL";
      case STWL:
        return "STWL";
      case OB:
        return "OB";
      case MIT:
        return "MIT";
      case MOO:
        return "MOO";
      case MOC:
        return "MOC";
      case SOO:
        return "SOO";
      case SOC:
        return "SOC";
      case SCO:
        return "SCO";
      case SLCO:
        return "SLCO";
      case SCOL:
        return "SCOL";
      case OBOO:
        return "OBOO";
      case OBOC:
        return "OBOC";
      case CAB:
        return "CAB";
      case EVEN:
        return "EVEN";
      case TAS:
        return "TAS";
      case FUNARI:
        return "FUNARI";
      case MKTLMT:
        return "MKTLMT";
      case LOD:
        return "LOD";
      case HOD:
        return "HOD";
    }

    return "";
  }

  /**
   * Returns the side code ("B" for Buy, "S" for Sell).
   *
   * @param side the side flag to describe
   * @return the code, or an empty string for null sides
   */
  public static String describeSideCode(Side side) {
    // One-letter codes keep log lines short; a null side returns empty text.
    if (side == null) return "";

    switch (side) {
      case BUY:
        return "B";
      case SELL:
        return "S";
    }

    return "";
  }

  /** Returns the unlocalized fill status text (e.g., "Filled", "Reported") or empty string. */
  public static String describeFillStatusCode(ExecutionStatus fillStatus) {
    // These texts are fixed English, so log output does not change with the locale; NEW again maps
    // to "Filled".
    if (fillStatus == null) return "";

    switch (fillStatus) {
      case NEW:
        return "Filled";
      case REPORTED:
        return "Reported";
      case UNREPORTED:
        return "Unreported";
      case BUSTED:
        return "Busted";
      case TAKEN:
        return "Taken";
    }

    return "";
  }

  /** Returns the unlocalized time-in-force code (e.g., "Day", "GTC", "FAK") or empty string. */
  public static String describeTimeInForceCode(TimeInForce timeInForcetype) {
    // Fixed English codes; DAY is written in mixed case as "Day", the others in capitals.
    if (timeInForcetype == null) return "";

    switch (timeInForcetype) {
      case DAY:
        return "Day";
      case GTC:
        return "GTC";
      case GTD:
        return "GTD";
      case FAK:
        return "FAK";
      case FOK:
        return "FOK";
      case OPG:
        return "OPG";
      case CLS:
        return "CLS";
    }

    return "";
  }

  /**
   * Returns the open/close code ("O" for Open, "C" for Close).
   *
   * @param flag the open/close flag to describe
   * @return the code, or an empty string for null flags
   */
  public static String describeOpenCloseCode(OpenClose flag) {
    // One-letter codes for logs; describeTicketCompact and describeOrder use them after each leg.
    if (flag == null) return "";

    switch (flag) {
      case OPEN:
        return "O";
      case CLOSE:
        return "C";
    }

    return "";
  }

  /** Returns the short adapter code (e.g., "TT", "CQG", "QST FIX") or empty string. */
  public static String describeAdapterCode(FeedSource adapterType) {
    // Returns the same codes as describeAdapterType(FeedSource); the log formats use this one for
    // their ACCOUNT blocks.
    if (adapterType == null) return "";

    switch (adapterType) {
      case TT:
        return "TT";
      case CQG:
        return "CQG";
      case OAK:
        return "OAK";
      case RTH:
        return "RTH";
      case PTS:
        return "PTS";
      case QST_FIX:
        return "QST FIX";
      case QOR:
        return "QOR";
    }

    return "";
  }

  /**
   * Returns the unlocalized order status code (e.g., "AcceptedForBidding", "DoneForDay"),
   * or an empty string for null statuses.
   */
  public static String describeOrderStatusCode(OrderStatus orderStatus) {
    // Most codes are the readable status with its spaces removed; "Held-Recalled", "Opposite
    // Accepted" and "Opposite Declined" keep their separators.
    if (orderStatus == null) return "";

    switch (orderStatus) {
      case ACCEPTED_FOR_BIDDING:
        return "AcceptedForBidding";
      case DONE_FOR_DAY:
        return "DoneForDay";
      case STOPPED:
        return "Stopped";
      case SUSPENDED:
        return "Suspended";
      case CALCULATED:
        return "Calculated";
      case EXPIRED:
        return "Expired";
      case PENDING_ACCEPT:
        return "PendingAccept";
      case ADAPTER_ACCEPTED:
        return "AdapterAccepted";
      case PARTIALLY_FILLED:
        return "PartiallyFilled";
      case FILLED:
        return "Filled";
      case PENDING_NEW:
        return "PendingNew";
      case NEW_ORDER:
        return "NewOrder";
      case PENDING_REPLACING:
        return "PendingReplacing";
      case REPLACING:
        return "Replacing";
      case PENDING_CANCEL:
        return "PendingCancel";
      case CANCELED:
        return "Canceled";
      case PENDING_REJECT:
        return "PendingReject";
      case REJECTED:
        return "Rejected";
      case UNPLACED:
        return "Unplaced";
      case SENT_BY_THE_EXCHANGE:
        return "SentByTheExchangeGateway";
      case REJECTED_BY_BROKER:
        return "RejectedByBroker";
      case HELD:
        return "Held";
      case HELD_RECALLED:
        return "Held-Recalled";
      case RECEIVED:
        return "Received";
      case PARKED:
        return "Parked";
      case QUEUED:
        return "Queued";
      case OPPOSITE_ACCEPTED:
        return "Opposite Accepted";
      case OPPOSITE_DECLINED:
        return "Opposite Declined";
      case VERIFIED:
        return "Verified";
      case APPROVED:
        return "Approved";
    }

    return "";
  }

  /**
   * Returns the unlocalized connection state text ("Connecting", "Connected",
   * "Disconnecting", "Disconnected"), or an empty string for null.
   */
  public static String describeConnectionStateCode(ConnectionState connectionstate) {
    // Fixed English texts equal to the localized keys, so logs read the same in every locale.
    if (connectionstate == null) return "";

    switch (connectionstate) {
      case CONNECTING:
        return "Connecting";
      case CONNECTED:
        return "Connected";
      case DISCONNECTING:
        return "Disconnecting";
      case DISCONNECTED:
        return "Disconnected";
    }

    return "";
  }

  /**
   * Returns the order attribute code (e.g., "IBG", "AIBG", "TLG"), or an empty string for null.
   */
  public static String describeOrderAttributeCode(OrderFeature orderAttribute) {
    // Short attribute codes used in the compact ticket and order log lines; a null attribute
    // returns empty text.
    if (orderAttribute == null) return "";

    switch (orderAttribute) {
      case ICEBERG:
        return "IBG";
      case ADV_ICEBERG:
        return "AIBG";
      case TRAILING:
        return "TLG";
      case SYNTHETIC:
        return "SYN";
      case TIMED:
        return "TMD";
      case AON:
        return "AON";
      case QTS:
        return "QTS";
      case PARKED:
        return "PRK";
      case EFP:
        return "EFP";
      case EFR:
        return "EFR";
      case ENLT:
        return "eNLT";
      case GIVE_UP:
        return "GIVEUP";
      case VTI:
        return "VTI";
      case FORCE_ORDER:
        return "c";
    }

    return "";
  }

  /**
   * Returns the execution location code ("CLIENT", "SERVER", "EXCHANGE"), or an empty
   * string for null.
   */
  public static String describeExecutionLocationCode(OrderOrigin executionLocationType) {
    // The code is the constant name itself, printed before the attribute codes in the log formats.
    if (executionLocationType == null) return "";

    switch (executionLocationType) {
      case CLIENT:
        return "CLIENT";
      case SERVER:
        return "SERVER";
      case EXCHANGE:
        return "EXCHANGE";
    }

    return "";
  }

  /**
   * Returns the unlocalized exercise status text ("Exercised", "OffsettedAgainst"), or an
   * empty string for null or NONE.
   */
  public static String describeExerciseStatusCode(SettlementType exerciseStatus) {
    // NONE and null both give empty text, though describeFill still writes the space in front of
    // it.
    if (exerciseStatus == null) return "";

    switch (exerciseStatus) {
      case EXERCISED:
        return "Exercised";
      case OFFSETTED_AGAINST:
        return "OffsettedAgainst";
      case NONE:
        return "";
    }

    return "";
  }

  /**
   * Returns the unlocalized tradeability status text.
   *
   * @param tradeability the tradeability status to format
   * @return the text, or an empty string for null
   */
  public static String describeTradeability(TradeableStatus tradeability) {
    // Constants not listed fall to the default branch and print nothing.
    if (tradeability == null) return "";
    switch (tradeability) {
      case INDICATIVE:
        return "Indicative";
      case TRADEABLE:
        return "Tradeable";
      case RESTRICTED_TRADEABLE:
        return "RestrictedTradeable";
      case COUNTER_TRADEABLE:
        return "Counter";
      case INITIALLY_TRADEABLE:
        return "InitiallyTradeable";
      default:
        return "";
    }
  }

  /**
   * Returns the unlocalized selection mode text ("Fixed", "Sequence", "Random"), or an empty
   * string for null.
   */
  public static String describeDisplayModeCode(SelectionMode displayMode) {
    // Used inside ADV_ICEBERG details to prefix each list with its selection mode.
    if (displayMode == null) return "";

    switch (displayMode) {
      case FIXED:
        return "Fixed";
      case SEQUENCE:
        return "Sequence";
      case RANDOM:
        return "Random";
    }

    return "";
  }

  /**
   * Describes a ticket with unlocalized codes, e.g. for logging.
   *
   * - Includes: ticket kind, account, per-leg side, quantity, contract, open/close flag and
   *   ENLT ratio, price and stop price, order type code, time in force with GTD timestamp or
   *   FAK value, the PTMMM value when {@link FeatureGate#isDevOrDebugBuild()} is set, the
   *   execution location and each order attribute with its details.
   * - Appends {@code [isClaimAction=true]} after each attribute when
   *   {@link MultiLegOrder#isRouted()} is set.
   * - Appends {@code [isCareOrder=true]} for {@link ExecutionMode#MANUAL_ORDER} tickets
   *   and the care ID when present.
   *
   * @param ticket the MultiLegOrder ticket to format
   * @return the text representation
   */
  public static String describeTicketCompact(MultiLegOrder ticket) {
    // A null ticket returns empty text before a builder is borrowed.
    if (ticket == null) return "";
    StringBuilder result = StringBuilderPool.borrow();

    // A ReplacementTicket changes the prefix and also adds its own per-leg text after each
    // quantity.
    boolean isForReplacement = ticket instanceof ReplacementTicket;
    if (isForReplacement) {
      result.append("[ReplacementTicket] ");
    } else {
      result.append("[TICKET] ");
    }

    // The Security returned by getPricing supplies the ACCOUNT block: adapter code, title and
    // description; the block is left out when it is null.
    Security account = ticket.getPricing();
    if (account != null) {
      result.append("ACCOUNT[");
      result.append(describeAdapterCode(account.getAccount()));
      result.append(", ");
      result.append(account.getTitle());
      result.append(", ");
      result.append(account.getDescription());
      result.append("] ");
    }

    ContractFactory.getInstance();
    int legCount = ticket.getLegCount();

    for (int legIndex = 0; legIndex < legCount; ++legIndex) {
      if (legIndex > 0) result.append('\n');

      // Quantities here are raw values rather than formatQty output, and the contract is printed
      // through its own toString, to suit log lines.
      result.append(describeSideCode(ticket.getLegInstrument(legIndex)));
      result.append(" ");
      result.append(ticket.getLegQuantity(legIndex));

      if (isForReplacement) {
        // The replacement leg text follows the quantity with no separator between them.
        result.append(((ReplacementTicket) ticket).describeLeg(legIndex));
      }

      result.append(" ");
      result.append(ticket.getLegSecurity(legIndex));
      result.append(" ");

      // The open/close code is written only when the leg has a flag, followed by a space.
      if (ticket.getLegPrice(legIndex) != null) {
        result.append(describeOpenCloseCode(ticket.getLegPrice(legIndex)));
        result.append(" ");
      }

      // Ratios print as raw doubles and only for multi-leg ENLT tickets, and only when the ratio
      // is not NaN.
      if (ticket.hasAccount(OrderFeature.ENLT)
          && ticket.getLegCount() > 1
          && !Double.isNaN(ticket.getLegRatio(legIndex))) {
        result.append(ticket.getLegRatio(legIndex));
        result.append(" ");
      }
    }

    // The ticket price and stop price are written once, after the last leg's text, and only when
    // ratios were not used. Example: a single-leg limit at 1.5 with no stop continues "1.5 " and
    // then "LMT".
    if (!ticket.hasAccount(OrderFeature.ENLT) || ticket.getLegCount() <= 1) {
      if (!Double.isNaN(ticket.getPrice())) {
        result.append(ticket.getPrice());
        result.append(" ");
      }

      if (!Double.isNaN(ticket.getStopPrice())) {
        result.append(ticket.getStopPrice());
        result.append(" ");
      }
    }

    // The order type code comes right after the prices or ratios, with no separator of its own.
    result.append(describeOrderTypeCode(ticket.getRouting()));

    String priceDescription = OrderEntryUtilities.describePrice(ticket);
    if (priceDescription != null && priceDescription.length() > 0) {
      result.append(" ");
      result.append(priceDescription);
    }

    result.append(" ");
    result.append(describeTimeInForceCode(ticket.getTimeInForce()));
    result.append(" ");

    // GTD tickets append their expiry as a bracketed GMT timestamp.
    if (ticket.getTimeInForce() == TimeInForce.GTD) {
      result.append(timestampFormat.formatMillis(ticket.getExpireTime()));
      result.append(" ");
    } else if (ticket.getTimeInForce() == TimeInForce.FAK) {
      // For FAK tickets a positive sequence is shown in parentheses; a sequence of 3 appends "(3)
      // ", and zero or negative values are left out.
      int fakPriority = ticket.getSequence();
      if (fakPriority > 0) result.append("(").append(fakPriority).append(") ");
    }

    // The PTMMM value is logged only in dev or debug builds and only when getQuantity is not NaN.
    if (FeatureGate.isDevOrDebugBuild() && !Double.isNaN(ticket.getQuantity())) {
      result.append("PTMMM=[");
      result.append(ticket.getQuantity());
      result.append("]; ");
    }

    String exchange = ticket.getExchange();

    // An exchange value is written only when it has non-whitespace text.
    if (exchange != null && exchange.trim().length() > 0) {
      result.append(exchange);
      result.append(" ");
    }

    // The execution location code is written only when at least one attribute exists, so it sits
    // just before the attribute codes.
    if (ticket.getAccountList().size() > 0) {
      result.append(" ");
      result.append(describeExecutionLocationCode(ticket.getOrderOrigin()));
    }

    for (OrderFeature accountEntry : (Iterable<OrderFeature>) ticket.getAccountList()) {
      result.append(" ");
      result.append(describeOrderAttributeCode(accountEntry));

      // ICEBERG shows its first allocation in parentheses.
      if (accountEntry == OrderFeature.ICEBERG) {
        result.append("(");
        result.append(ticket.getAllocations().first());
        result.append(")");
      } else if (accountEntry == OrderFeature.ADV_ICEBERG) {
        // ADV_ICEBERG prints two lists, each led by its selection mode code. Example: allocations
        // [5, 10] in FIXED mode and targets [100] in RANDOM mode give "(quantity=[Fixed 5, 10],
        // delay=[Random 100])".
        ObjectListView allocations = ticket.getAllocations();
        ObjectListView targetAllocations = ticket.getTargetAllocations();
        result.append("(");
        result.append("quantity=[");
        result.append(describeDisplayModeCode(ticket.getExecutionStrategy()));
        result.append(" ");

        for (int index = 0; index < allocations.size(); ++index) {
          if (index > 0) result.append(", ");
          result.append(allocations.get(index));
        }

        result.append("], delay=[");
        result.append(describeDisplayModeCode(ticket.getTargetStrategy()));
        result.append(" ");

        for (int index = 0; index < targetAllocations.size(); ++index) {
          if (index > 0) result.append(", ");
          result.append(targetAllocations.get(index));
        }

        result.append("])");
      } else if (accountEntry == OrderFeature.TRAILING) {
        // TRAILING prints getPriority as the activation and getMultiplier as the step.
        result.append("(");
        result.append("activation=");
        result.append(ticket.getPriority());
        result.append(", step=");
        result.append(ticket.getMultiplier());
        result.append(")");
      } else if (accountEntry == OrderFeature.TIMED) {
        result.append("(");
        // TIMED prints getValidUntil through the bracketed GMT timestamp format, inside
        // parentheses.
        result.append(timestampFormat.formatMillis(ticket.getValidUntil()));
        result.append(")");
      } else if (accountEntry == OrderFeature.QTS) {
        result.append("(");
        // QTS prints the ticket's fill count, as the brief ticket text does.
        result.append(ticket.getFillCount());
        result.append(")");
      } else if (accountEntry == OrderFeature.VTI) {
        // VTI formats getTickSize as a percentage with two decimals, so 0.125 prints as
        // "(12.50%)"; a new DecimalFormat is built each time the attribute appears.
        DecimalFormat formatter = new DecimalFormat("0.00%");
        result.append("(");
        result.append(formatter.format(ticket.getTickSize()));
        result.append(")");
      } else if (accountEntry == OrderFeature.EFP || accountEntry == OrderFeature.EFR) {
        // EFP and EFR share one bracket of contra-firm, contra-account and contract-number
        // details.
        result.append(" [contraFirmId=");
        result.append(ticket.getReference());
        result.append(" contraAccount=");
        result.append(ticket.getMemo());
        result.append(" contract#=");
        result.append(ticket.getRouteCode());
        result.append("] ");
      } else if (accountEntry == OrderFeature.ENLT) {
        // ENLT logs contra details plus the TP client account and the two disclaimer values.
        result.append(" [contraFirmId=");
        result.append(ticket.getReference());
        result.append(" contraAccount=");
        result.append(ticket.getMemo());
        result.append(" accountOfTPClient=");
        result.append(ticket.getNote());
        result.append(" accountDisclamer=");
        result.append(ticket.getAccountControl());
        result.append(" strategyDisclamer=");
        result.append(ticket.getStrategyCombination());
        result.append("] ");
      } else if (accountEntry == OrderFeature.GIVE_UP) {
        result.append(" [");
        // GIVE_UP logs the staging ID as the firm ID and the external reference as the account.
        result.append("firmId=").append(ticket.getStagingId()).append(" ");
        result.append("account=").append(ticket.getExternalRef()).append("] ");
      }

      // The claim flag is checked inside the attribute loop, so it is written once after every
      // attribute, not once per ticket.
      if (ticket.isRouted()) result.append("[isClaimAction=true] ");
    }

    // Manual-order execution mode marks the ticket as a care order.
    if (ticket.getExecutionMode() == ExecutionMode.MANUAL_ORDER)
      result.append(" [isCareOrder=true]");

    String comment = ticket.getComment();

    // Any non-null comment is logged as the care ID, even an empty one.
    if (comment != null) {
      result.append(" [careID=");
      result.append(comment);
      result.append("]");
    }

    String str = result.toString();
    StringBuilderPool.recycle(result);
    return str;
  }

  /** Same as describeOrder; the name the contingency router logs with. */
  public static String describeAdapterType(CVS.r.order.Order order) {
    return describeOrder(order);
  }

  /** Same as describeOrder, for a contingency draft. */
  public static String describeDraft(CVS.r.order.OrderDraft draft) {
    return describeOrder(draft);
  }

  /** Same as describeFill; the name the contingency router logs fills with. */
  public static String describeDisplayMode(CVS.r.order.OrderRecord record) {
    return describeFill(record);
  }

  /**
   * Describes an order with unlocalized codes, e.g. for logging.
   *
   * - Includes: account, UID, ID, per-leg side, quantity, contract (or the unsupported
   *   symbol) and open/close flag for options, limit and second price, side, time in force
   *   with GTD timestamp, note and comment, order type, for order drafts the execution
   *   location and order attributes, update timestamp, cancel/replace IDs, entered-by user,
   *   exchange order ID and cancel timestamp.
   *
   * @param entry the Order entity to format
   * @return the text representation
   */
  public static String describeOrder(CVS.r.order.Order entry) {
    // A null order returns empty text before a builder is borrowed.
    if (entry == null) return "";
    StringBuilder result = StringBuilderPool.borrow();
    result.append("[ORDER] ");

    // The ACCOUNT block is written only when a Security is present.
    Security account = entry.getSecurity();

    if (account != null) {
      result.append("ACCOUNT[");
      result.append(describeAdapterCode(account.getAccount()));
      result.append(", ");
      result.append(account.getTitle());
      result.append(", ");
      result.append(account.getDescription());
      result.append("] ");
    }

    // getId gives the UID and getExchange gives the "ID=" value; each is skipped when null.
    if (entry.getId() != null) {
      result.append("UID[");
      result.append(entry.getId());
      result.append("] ");
    }

    if (entry.getExchange() != null) {
      result.append("ID=");
      result.append(entry.getExchange());
      result.append(" ");
    }

    ContractFactory contractFactory = ContractFactory.getInstance();
    // Multi-leg orders write one line per leg; every other order writes a single side, size and
    // contract.
    if (entry instanceof CVS.r.order.MultiLegOrder2) {
      CVS.r.order.MultiLegOrder2 multiLegOrder = (CVS.r.order.MultiLegOrder2) entry;
      int legCount = multiLegOrder.getLegCount();

      for (int legIndex = 0; legIndex < legCount; ++legIndex) {
        if (legIndex > 0) result.append('\n');

        result.append(describeSideCode(multiLegOrder.getLegSide(legIndex)));
        result.append(" ");
        // Each leg shows its open quantity, not its original quantity.
        result.append(multiLegOrder.getOpenQuantity(legIndex));
        result.append(" ");
        // A leg with no resolved instrument is logged as UNSUPPORTED with its raw symbol, so the
        // line stays readable.
        if (multiLegOrder.getInstrument(legIndex) != null) {
          result.append(multiLegOrder.getInstrument(legIndex));
          result.append(" ");
        } else {
          result.append("UNSUPPORTED(");
          result.append(multiLegOrder.getSymbol(legIndex));
          result.append(") ");
        }

        // Open/close codes are written only for option contracts.
        if (contractFactory.isOption(multiLegOrder.getInstrument(legIndex))) {
          result.append(describeOpenCloseCode(multiLegOrder.getOpenClose(legIndex)));
          result.append(" ");
        }
      }
    } else {
      // A single-leg order takes its symbol text for the UNSUPPORTED case from getMessage.
      result.append(describeSideCode(entry.getSide()));
      result.append(" ");
      result.append(entry.getOpenSize());
      result.append(" ");

      if (entry.getContract() != null) {
        result.append(entry.getContract());
        result.append(" ");
      } else {
        result.append("UNSUPPORTED(");
        result.append(entry.getMessage());
        result.append(") ");
      }

      if (contractFactory.isOption(entry.getContract())) {
        result.append(describeOpenCloseCode(entry.getOpenClose()));
        result.append(" ");
      }
    }

    // Limit and stop prices use the order's own price precision code through PriceCodec, and NaN
    // prices are left out.
    if (!Double.isNaN(entry.getLimitPrice())) {
      result.append(
          PriceCodec.formatValue(
              OrderEntryUtilities.getPricePrecisionCode(entry), entry.getLimitPrice()));
      result.append(" ");
    }

    if (!Double.isNaN(entry.getStopPrice())) {
      result.append(
          PriceCodec.formatValue(
              OrderEntryUtilities.getPricePrecisionCode(entry), entry.getStopPrice()));
      result.append(" ");
    }

    // A localized Long/Short label for the order side follows the prices, then the time-in-force
    // code.
    result.append(describeSideLabelLong(entry.getSide()));

    result.append(" ");
    result.append(describeTimeInForceCode(entry.getTimeInForce()));

    // GTD orders append their expiration as a bracketed GMT timestamp.
    if (entry.getTimeInForce() == TimeInForce.GTD) {
      result.append(" ");
      result.append(timestampFormat.formatMillis(entry.getExpirationDate()));
    }

    String note = entry.getNote();

    // The note and the comment are each appended only when they hold non-whitespace text.
    if (note != null && note.trim().length() > 0) {
      result.append(" ");
      result.append(note);
    }

    String comment = entry.getComment();

    if (comment != null && comment.trim().length() > 0) {
      result.append(" ");
      result.append(comment);
    }

    result.append(" ");
    // The localized long order type label is used here, unlike the code in describeTicketCompact.
    result.append(describeOrderTypeLabel(entry.getOrderType()));

    // Only order drafts carry an execution location and attributes; getLegs is read as the list of
    // OrderFeature attributes.
    if (entry instanceof CVS.r.order.OrderDraft orderTicket) {
      if (orderTicket.getLegs().size() > 0) {
        result.append(" ");
        result.append(describeExecutionLocationCode(orderTicket.getLocation()));
      }

      for (OrderFeature orderAttribute : (Iterable<OrderFeature>) orderTicket.getLegs()) {
        result.append(" ");
        result.append(describeOrderAttributeCode(orderAttribute));

        // TIMED prints getQuantity through the bracketed timestamp format.
        if (orderAttribute == OrderFeature.TIMED) {
          result.append("(");
          result.append(timestampFormat.formatMillis(orderTicket.getQuantity()));
          result.append(")");
        } else if (orderAttribute == OrderFeature.TRAILING) {
          // TRAILING prints getPriority2 as the activation and getCount as the step.
          result.append("(");
          result.append("activation=");
          result.append(orderTicket.getPriority2());
          result.append(", step=");
          result.append(orderTicket.getCount());
          result.append(")");
        } else if (orderAttribute == OrderFeature.ICEBERG) {
          result.append("(");
          // ICEBERG prints the first element of getTriggerPrice.
          result.append(orderTicket.getTriggerPrice().first());
          result.append(")");
        } else if (orderAttribute == OrderFeature.ADV_ICEBERG) {
          // ADV_ICEBERG has the same layout as in describeTicketCompact, with getStopDetails and
          // getTakeProfitDetails supplying the two selection modes.
          ObjectListView allocations = orderTicket.getTriggerPrice();
          ObjectListView targetAllocations = orderTicket.getTakeProfitPrice();
          result.append("(");
          result.append("quantity=[");
          result.append(describeDisplayModeCode(orderTicket.getStopDetails()));
          result.append(" ");

          for (int index = 0; index < allocations.size(); ++index) {
            if (index > 0) result.append(", ");
            result.append(allocations.get(index));
          }

          result.append("], delay=[");
          result.append(describeDisplayModeCode(orderTicket.getTakeProfitDetails()));
          result.append(" ");

          for (int index = 0; index < targetAllocations.size(); ++index) {
            if (index > 0) result.append(", ");
            result.append(targetAllocations.get(index));
          }

          result.append("])");
        }
      }
    }

    result.append(" ");
    // The update timestamp is always written, whatever else was left out.
    result.append(timestampFormat.formatMillis(entry.getUpdatedAt()));
    String cxlrNewId = entry.getCancelReplaceNewId();
    // Cancel/replace IDs, the entered-by user and the exchange order ID are each written only when
    // they hold non-whitespace text.
    if (cxlrNewId != null && cxlrNewId.trim().length() > 0) {
      result.append(" cxlrNewId=");
      result.append(cxlrNewId);
    }
    String cxlrOldId = entry.getCancelReplaceOldId();
    if (cxlrOldId != null && cxlrOldId.trim().length() > 0) {
      result.append(" cxlrOldId=");
      result.append(cxlrOldId);
    }

    String enteredBy = entry.getEnteredBy();
    if (enteredBy != null && enteredBy.trim().length() > 0) {
      result.append(" enteredBy=");
      result.append(enteredBy);
    }
    String exchangeOrderId = entry.getExternalId();
    if (exchangeOrderId != null && exchangeOrderId.trim().length() > 0) {
      result.append(" exchgOrdId=");
      result.append(exchangeOrderId);
    }
    long cancelTime = entry.getCancelDate();
    // A cancel time of zero or less is treated as "not canceled" and left out.
    if (cancelTime > 0) {
      result.append(" cancelTS=");
      result.append(timestampFormat.formatMillis(cancelTime));
    }

    String orderDescription = result.toString();
    StringBuilderPool.recycle(result);
    return orderDescription;
  }

  /**
   * Describes a fill, e.g. for logging.
   *
   * - Includes: account, UID, ID, TID when present, past-tense side, quantity, pricing mode,
   *   price, fill status code, exchange order ID and remark when not blank, exercise status
   *   code, fill timestamp, order time, order ID and entered-by user when not blank.
   *
   * @param record the fill to format
   * @return the text representation
   */
  public static String describeFill(CVS.r.order.OrderRecord record) {
    // A null fill returns empty text before a builder is borrowed.
    if (record == null) return "";
    StringBuilder result = StringBuilderPool.borrow();
    result.append("[FILL] ");

    // The ACCOUNT block is written without a null check on the Security, unlike in describeOrder.
    Security account = record.getAccount();

    result.append("ACCOUNT[");
    result.append(describeAdapterCode(account.getAccount()));
    result.append(", ");
    result.append(account.getTitle());
    result.append(", ");
    result.append(account.getDescription());
    result.append("] ");
    result.append("UID[");
    // The composite ID is logged as the UID and the session ID as "ID=".
    result.append(record.getCompositeId());
    result.append("] ");
    result.append("ID=");
    result.append(record.getSessionId());
    result.append(" ");

    String tid = record.getInstrumentCode();

    // The TID is written whenever it is non-null, even when blank.
    if (tid != null) {
      result.append("TID=");
      result.append(tid);
      result.append(" ");
    }

    // The fill side uses the localized past-tense "Bought"/"Sold" label.
    result.append(describeSideLabelPast(record.getSide()));

    result.append(" ");
    // Quantity, pricing mode and price are written raw, each after a single space.
    result.append(record.getQuantity());

    result.append(" ");
    result.append(record.getPricingMode());

    result.append(" ");
    result.append(record.getPrice());

    result.append(" ");
    // The record's route holds its fill status, and its status the exercise status.
    result.append(describeFillStatusCode(record.getRoute()));

    String exchangeOrderId = record.getExchangeOrderId();

    // The exchange order ID and the remark are each written only when they hold non-whitespace
    // text.
    if (exchangeOrderId != null && exchangeOrderId.trim().length() > 0) {
      result.append(" ");
      result.append(exchangeOrderId);
    }

    String remark = record.getRemark();

    if (remark != null && remark.trim().length() > 0) {
      result.append(" ");
      result.append(remark);
    }

    // The exercise status is written whenever it is non-null; NONE gives empty text after the
    // space, leaving a double space before the timestamp.
    if (record.getStatus() != null) {
      result.append(" ");
      result.append(describeExerciseStatusCode(record.getStatus()));
    }

    result.append(" ");
    // The fill's modification time prints bare, while its creation time is labeled orderTime; both
    // use the bracketed GMT format.
    result.append(timestampFormat.formatMillis(record.getModifiedAt()));

    result.append(" orderTime=");
    result.append(timestampFormat.formatMillis(record.getCreatedAt()));

    // The order ID comes from getNote and the entered-by user from getReference; each is written
    // only when it holds non-whitespace text.
    String orderId = record.getNote();

    if (orderId != null && orderId.trim().length() > 0) {
      result.append(" orderId=");
      result.append(orderId);
    }

    String enteredBy = record.getReference();

    if (enteredBy != null && enteredBy.trim().length() > 0) {
      result.append(" enteredBy=");
      result.append(enteredBy);
    }

    String fillDescription = result.toString();
    StringBuilderPool.recycle(result);
    return fillDescription;
  }

  /**
   * Describes an open position, e.g. for logging: account, UID, long/short side, quantity,
   * strike, limit price, option right when present and timestamp.
   *
   * @param position the open position to format
   * @return the text representation
   */
  public static String describeOpenPosition(CVS.r.order.OrderDraft2 position) {
    // A null position returns empty text before a builder is borrowed.
    if (position == null) return "";
    StringBuilder result = StringBuilderPool.borrow();
    result.append("[OPEN POS] ");

    // The Security from getContract supplies the ACCOUNT block and is read without a null check.
    Security account = position.getContract();

    result.append("ACCOUNT[");
    result.append(describeAdapterCode(account.getAccount()));
    result.append(", ");
    result.append(account.getTitle());
    result.append(", ");
    result.append(account.getDescription());
    result.append("] ");
    result.append("UID[");
    result.append(position.getCommodity());
    result.append("] ");
    // The side prints as the localized Long/Short label, followed by the raw quantity.
    result.append(describeSideLabelLong(position.getSide()));
    result.append(" ");
    result.append(position.getQuantity());
    result.append(" ");
    // Strike and option right come from the position's option contract; other contracts have
    // none. The limit price is a raw double, so a NaN value prints as "NaN".
    ContractDetails option = (position.getInstrument() instanceof ContractDetails)
        ? (ContractDetails) position.getInstrument() : null;
    result.append(option != null ? String.valueOf(option.getTimestamp()) : "NaN");
    result.append(" ");
    result.append(position.getLimitPrice());

    // A P option type maps to PUT; any other non-null type maps to CALL.
    if (option != null && option.getOptionType() != null) {
      result.append(" ");
      result.append(describeOptionRightLabel(option.getOptionType() == CVS.contract.OptionType.P ? OptionRight.PUT : OptionRight.CALL));
    }

    result.append(" ");
    // The position's expiry closes the line as a bracketed GMT timestamp.
    result.append(timestampFormat.formatMillis(position.getExpiry()));

    String positionDescription = result.toString();
    StringBuilderPool.recycle(result);
    return positionDescription;
  }

  /**
   * Describes a request for quote: tradeability and side when present, quantity when
   * positive, instrument and timestamp.
   *
   * @param leg the RFQ to format
   * @return the text representation
   */
  public static String describeRfq(CVS.r.order.OrderLeg leg) {
    // A null request returns empty text before a builder is borrowed.
    if (leg == null) return "";

    StringBuilder result = StringBuilderPool.borrow();
    result.append("[RFQ]");

    // Each optional part writes its own leading space, so absent parts leave no gaps. Example:
    // TRADEABLE, BUY and quantity 5 give "[RFQ] Tradeable B 5 " followed by the instrument and
    // timestamp.
    if (leg.getReplacement() != null) {
      result.append(' ');
      result.append(describeTradeability(leg.getReplacement()));
    }

    if (leg.getPricing() != null) {
      result.append(' ');
      result.append(describeSideCode(leg.getPricing()));
    }

    // A quantity of zero or less is left out.
    if (leg.getQuantity() > 0) {
      result.append(' ');
      result.append(leg.getQuantity());
    }

    result.append(' ');
    // The short instrument form is used, not the detailed one.
    result.append(describeInstrument(leg.getInstrument()));

    result.append(' ');
    result.append(timestampFormat.formatMillis(leg.getTimestamp()));

    String fmteddRfq = result.toString();
    StringBuilderPool.recycle(result);
    return fmteddRfq;
  }

  /** Describes an order blotter tree, including nested blotters. */
  public static String describeOrderTree(Blotter orderTicketGroup) {
    if (orderTicketGroup == null) return "";

    StringBuilder result = StringBuilderPool.borrow();
    // Starts the recursion at depth zero with the flag set to true.
    appendOrderTree(orderTicketGroup, result, 0, true);

    String str = result.toString();
    StringBuilderPool.recycle(result);
    return str;
  }

  /**
   * Recursively appends an order group tree: the linked order type at the current
   * indentation (2 spaces per level), then each ticket via describeTicketCompact() and each
   * nested group one level deeper.
   *
   * @param orderTicketGroup the ticket group to append
   * @param result the builder to append to
   * @param tabs the current indentation level
   * @param verbose passed on to nested groups
   */
  private static void appendTicketTree(
      OrderGroup orderTicketGroup, StringBuilder result, int tabs, boolean verbose) {
    // The header line is indented two spaces per level, then carries the group's linked order
    // type.
    for (int i = 0; i < tabs; ++i) result.append("  ");
    result.append(describeLinkedOrderType(orderTicketGroup.getDestination()));
    result.append('\n');

    for (int i = 0; i < orderTicketGroup.getItemCount(); ++i) {
      // The item indent is written before the type check, so a nested group's header gets this
      // level's indent plus its own: at level 1, 2 + 4 = 6 spaces.
      for (int j = 0; j < tabs; ++j) result.append("  ");

      if (orderTicketGroup.getItem(i) instanceof MultiLegOrder) {
        // Compact ticket text can contain newlines between legs, and those later lines get no
        // indentation.
        result.append(describeTicketCompact((MultiLegOrder) orderTicketGroup.getItem(i)));
        result.append('\n');
      } else if (orderTicketGroup.getItem(i) instanceof OrderGroup) {
        // The verbose flag is passed down unchanged and not used otherwise.
        appendTicketTree((OrderGroup) orderTicketGroup.getItem(i), result, tabs + 1, verbose);
      }
    }
  }

  /**
   * Recursively appends a blotter: the linked order type at the current indentation, then
   * each entry: CVSOrder entries via describe(), orders via describeOrder(), nested blotters
   * one level deeper.
   */
  private static void appendOrderTree(
      Blotter orderTicketGroup, StringBuilder result, int tabs, boolean verbose) {
    for (int i = 0; i < tabs; ++i) result.append("  ");
    // The blotter's sort key supplies the contingency type for the header line.
    result.append(describeLinkedOrderType(orderTicketGroup.getSortKey()));
    result.append('\n');

    for (int i = 0; i < orderTicketGroup.getEntryCount(); ++i) {
      for (int j = 0; j < tabs; ++j) result.append("  ");

      // CVSOrder entries describe themselves through their own describe method.
      if (orderTicketGroup.getEntry(i) instanceof CVSOrder) {
        result.append(((CVSOrder) orderTicketGroup.getEntry(i)).describe());
        result.append('\n');
      }

      // Order entries go through describeOrder, and nested blotters recurse one level deeper.
      if (orderTicketGroup.getEntry(i) instanceof CVS.r.order.Order) {
        result.append(describeOrder((CVS.r.order.Order) orderTicketGroup.getEntry(i)));
        result.append('\n');
      } else if (orderTicketGroup.getEntry(i) instanceof Blotter) {
        appendOrderTree((Blotter) orderTicketGroup.getEntry(i), result, tabs + 1, verbose);
      }
    }
  }

  /** Appends the localized "Account of TP client" text with the account filled in. */
  public static void appendAccountOfTpClient(StringBuilder result, String accountOfTpClient) {
    // With a null builder or null account nothing is appended and nothing is looked up.
    if (result == null || accountOfTpClient == null) {
      return;
    }
    // The account is passed as the "accountOfTPClient" parameter for the localized message to fill
    // in.
    HashMap prms = new HashMap(1);
    prms.put("accountOfTPClient", accountOfTpClient);
    // This looks up "ENTL Account of TP client", a different key from the "ENLT Account of TP
    // client_2" used by localizedAccountOfTpClient.
    result.append(Messages.getMessage("OrderEntry", "ENTL Account of TP client", prms));
    prms.clear();
    prms = null;
  }

  /** Returns the localized ENLT "Account of TP client" text with the account filled in. */
  public static String localizedAccountOfTpClient(String accountOfTpClient) {
    // A null account returns null, not an empty string.
    if (accountOfTpClient == null) {
      return null;
    }
    HashMap prms = new HashMap(1);
    prms.put("accountOfTPClient", accountOfTpClient);
    // The same parameter name is filled into the second key, and the localized text is returned
    // instead of appended.
    String acc =
        Messages.getMessage("OrderEntry", "ENLT Account of TP client_2", prms);
    prms.clear();
    prms = null;
    return acc;
  }
}
